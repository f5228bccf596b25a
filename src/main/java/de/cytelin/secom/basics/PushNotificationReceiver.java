/*
 * Handles push registration broadcasts: it falls back to the application context, initializes the
 * app, then inspects the intent extras in a fixed order. A registration ID is stored and wakes the
 * app only when PushEligibility allows it, the unregistered and error cases are only logged, and
 * an intent with none of them asks PushRegistration for a new registration. Afterwards the
 * background service is started if ServiceStatus says so.
 */
package de.cytelin.secom.basics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.SeComApplication;

public class PushNotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (context == null) { context = SeComApplication.sa; }
        if (context == null) return;
        AppLog.log("PushNotificationReceiver", "onReceive");
        try
        {
            SeComApplication.initialize("PushNotificationReceiver");
            try
            {
                String registrationId = intent.getStringExtra("registration_id");
                String unregistered = intent.getStringExtra("unregistered");
                String error = intent.getStringExtra("error");
                // Checked before unregistered and error, so an intent carrying several of these
                // extras is treated as a registration.
                if (registrationId != null && !registrationId.isEmpty())
                {
                    if (PushEligibility.isEligible(context))
                    {
                        PushRegistration.storeRegistrationId(context, registrationId);
                        MainActivityClass.wakeUp(context);
                    }
                    // Logged whether or not the ID was stored.
                    AppLog.log("PushNotificationReceiver", "registrationId: " + registrationId);
                }
                else if (unregistered != null && !unregistered.isEmpty())
                {
                    AppLog.log("PushNotificationReceiver", "unregistered: " + unregistered);
                }
                else if (error != null && !error.isEmpty())
                {
                    AppLog.log("PushNotificationReceiver", "error: " + error);
                }
                else
                    PushRegistration.requestRegistration(context);
            }
            catch (Exception ex)
            {
                AppLog.log("PushNotificationReceiver::onReceive", ex.getMessage());
            }
            // Outside the inner try, so a failure while reading extras still reaches this check;
            // anything thrown here is dropped without logging by the outer catch.
            if (ServiceStatus.shouldStart(context))
                MainActivityClass.startBackgroundService(context);
        } catch(Exception ex) {}
    }
}
