/*
 * Receives a broadcast, logs its action, and starts the app's services through
 * MainActivityClass.startServices whatever the action was.
 */
package de.cytelin.secom.basics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.cytelin.secom.MainActivityClass;

public class AutostartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log("AutostartReceiver", "onReceive");
        AppLog.log("AutostartReceiver", intent.getAction());
        MainActivityClass.startServices(context);
    }
}
