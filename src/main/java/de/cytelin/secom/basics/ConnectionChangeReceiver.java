/*
 * Debounces connectivity broadcasts: each one cancels the pending restart and, when the internet
 * is connected, schedules MainActivityClass.startServices after a short delay, so a burst of
 * changes triggers one restart.
 */
package de.cytelin.secom.basics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import de.syvolio.misc.NetworkUtil;
import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.SeComApplication;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    private Context appContext;
    /**
     * Bound to the looper of the thread that constructs the receiver, which is where the task
     * later runs.
     */
    private final Handler handler = new Handler();
    private final Runnable reconnectTask = new Runnable() {

        @Override
        public void run() {
            appContext = appContext != null? appContext : SeComApplication.appContext;
            if(appContext != null) {
                MainActivityClass.startServices(appContext);
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        context = context == null? SeComApplication.appContext:context;
        if(context == null) return;
        appContext = context;
        try {
            handler.removeCallbacks(reconnectTask);
            if (NetworkUtil.isInternetConnected(appContext)) {
                handler.postDelayed(reconnectTask,4987);
            }
        } catch (Exception ignored){}
    }
}
