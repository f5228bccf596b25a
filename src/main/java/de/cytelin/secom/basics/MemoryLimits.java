/*
 * Converts the device's memory class from megabytes to bytes. If reading it from the
 * ActivityManager throws, it returns the VM's maximum heap size instead.
 */
package de.cytelin.secom.basics;

import android.app.ActivityManager;
import android.content.Context;

import de.cytelin.secom.SeComApplication;

class MemoryLimits {
    static long getHeapLimit() {
        return getMemoryLimit(SeComApplication.appContext);
    }

    private static long getMemoryLimit(Context context) {
        long limit;
        try {
            // getMemoryClass reports megabytes, so a class of 256 yields 268435456 bytes.
            limit = 1024L * 1024L *
                    ((ActivityManager)
                            context.getSystemService(Context.ACTIVITY_SERVICE)).
                                    getMemoryClass();
        } catch (Exception e) {
            // fall back to the VM's maximum heap size
            limit = Runtime.getRuntime().maxMemory();
        }
        return limit;
    }

}
