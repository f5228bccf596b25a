/*
 * Receives incoming-SMS broadcasts, joins the PDUs of one broadcast into a single body and
 * forwards it with the sender address to a StringMatcher when the body starts with "Syvolio:". The
 * listener is kept in a static field set by the one-argument constructor, so an instance made with
 * the no-argument constructor uses the listener most recently given.
 */
package de.cytelin.secom.basics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

import de.syvolio.callback.StringMatcher;

public class SmsListenerReceiver extends BroadcastReceiver {
  /**
   * Static so every receiver instance, including one created by the system, shares the last
   * listener set.
   */
  private static StringMatcher listener;
  
  public SmsListenerReceiver() { }
  
  public SmsListenerReceiver(StringMatcher listener) {
    SmsListenerReceiver.listener = listener;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    AppLog.log("SmsListenerReceiver", "onReceive");
    if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
      final Bundle bundle = intent.getExtras();
      if (bundle != null) {
        try {
          final Object[] pdusObj = (Object[]) bundle.get("pdus");
          // A missing "pdus" extra gives zero messages and an empty body, so nothing is forwarded.
          SmsMessage[] messages = new SmsMessage[pdusObj == null ? 0 : pdusObj.length];
          String address = null;
          StringBuilder body = new StringBuilder();
          for (int i = 0; i < messages.length; i++) {
            // On M and later, with a "format" extra present, the format-aware createFromPdu is
            // used; otherwise the older single-argument form is used.
            if (AndroidUtils.isSdkAtLeast(Build.VERSION_CODES.M) && bundle.getString("format") != null) {
              String format = bundle.getString("format");
              messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i], format);
            }
            else {
              messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
            }
            // The address is overwritten for each part, so the sender of the last part is
            // forwarded.
            address = messages[i].getOriginatingAddress();
            body.append(messages[i].getMessageBody());
  
          }
          String message = body.toString();
          // The parts are joined first, so a whole message whose body starts with "Syvolio:" is
          // forwarded. Any exception is logged.
          if (message.startsWith("Syvolio:")) {
            if (listener != null) {
              listener.matches(address, message);
            }
          }
        } catch (Exception e) {
          AppLog.log("SmsListenerReceiver", "onReceive failed: " + e);
        }
      }
    }
  }
}
