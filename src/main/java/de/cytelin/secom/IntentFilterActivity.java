/*
 * Routes an incoming intent to the right screen: a registration check runs first, then the intent
 * is handled by one of three branches, chosen by its MIME type, its data URI or its extras. Shared
 * content and forwarded messages become a one-entry Bundle, which is stored with
 * StartActivity.setPendingExtras before StartActivity is opened. tel, sms and smsto URIs are
 * resolved to a stored user, and that user's call or chat is then started. Every path ends in
 * finish(), except the path that shows the invalid-file dialog.
 */
package de.cytelin.secom;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import de.syvolio.R;
import de.syvolio.misc.OptionsDialog;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.Files;
import de.cytelin.secom.basics.PhoneNumbers;
import de.cytelin.secom.messaging.impl.EMessagetype;
import de.cytelin.secom.wrapper.cp2psl.IChat;

import java.io.FileNotFoundException;

/**
 * Entry point for shared content, tel/sms/smsto URIs and notification taps. Content is handed to
 * StartActivity through StartActivity.setPendingExtras, never through intent extras. The finally
 * block finishes this activity, including after the early returns, unless the invalid-file dialog
 * is shown.
 */
public class IntentFilterActivity extends MainActivityClass
{
    /**
     * Keys for the single entry of each pending bundle. Shared content uses image, video, message,
     * vcard and file; forwarded messages also use audio, vcardfile and gps, so the code reading
     * the bundle must use the same strings.
     */
    public static final String videoKey = "video";
    public static final String mediaKey = "media";
    public static final String imageKey = "image";
    public static final String audioKey = "audio";
    public static final String fileKey = "file";
    public static final String vcardFileKey = "vcardfile";
    public static final String vcardKey = "vcard";
    public static final String gpsKey = "gps";
    public static final String messageKey = "message";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        String text;
        // Set only when the invalid-file dialog has been queued, so the finally block leaves the
        // activity open; the dialog's OK button then finishes it.
        boolean keepOpen = false;
        try
        {
            super.onCreate(savedInstanceState);

            // An unregistered install stops here: the login screen is requested, which does
            // nothing while the app is in the background, and the finally block finishes this
            // activity.
            if (!SeComApplication.isRegistered(this.getApplicationContext()))
            {
                MainBasicActivityClass.startRegistrationIfNeeded(this.getApplicationContext());
                return;
            }

            Intent intent = this.getIntent();
            Uri uri = intent.getData();
            Bundle extras = intent.getExtras();
            String type = intent.getType();
            // The order of the branches decides precedence: any intent with a MIME type is treated
            // as shared content even if it also has a URI or extras, and extras are only read when
            // both type and URI are absent.
            if (type != null)
            {
                try
                {
                    // Clears any earlier pending bundle first, so that a failure while building
                    // the new one cannot leave old content for StartActivity to pick up.
                    StartActivity.setPendingExtras(null);
                    Bundle bundle2;
                    if (intent.getType().contains("image/"))
                    {
                        bundle2 = new Bundle();
                        bundle2.putString(imageKey, Files.getMediaPath(this, intent));
                    }
                    else if (intent.getType().contains("video/"))
                    {
                        bundle2 = new Bundle();
                        bundle2.putString(videoKey, Files.getMediaPath(this, intent));
                    }
                    else if (intent.getType().equals("text/plain"))
                    {
                        bundle2 = new Bundle();
                        bundle2.putString(messageKey, intent.getStringExtra(Intent.EXTRA_TEXT));
                    }
                    else if(intent.getType().equals("text/x-vcard")){ //Intent.EXTRA_STREAM
                        bundle2 = new Bundle();
                        // The stream extra is stored as its toString form, not as a resolved path.
                        // If the extras or the stream are missing, a NullPointerException is
                        // thrown; it reaches the generic catch below and sends an error report.
                        bundle2.putString(vcardKey, intent.getExtras().get(Intent.EXTRA_STREAM).toString());
                    }
                    else
                    {
                        bundle2 = new Bundle();
                        bundle2.putString(fileKey, Files.getFilePath(this, intent));
                    }
                    StartActivity.setPendingExtras(bundle2);
                    this.openStartActivity();
                }
                catch (FileNotFoundException e2)
                {
                    keepOpen = true;
                    this.runOnUiThread(this::showInvalidFileDialog);
                }
                catch (Exception e3)
                {
                    // Any other failure is logged and reported through the error-report screen,
                    // and StartActivity is not opened.
                    AppLog.logException("Exception", "Exception", e3);
                    MainBasicActivityClass.sendErrorReport(this.getApplicationContext(), "Fehler im IntentFilter", e3);
                }
                return;
            }
            else if (uri != null)
            {
                try
                {
                    // For these schemes the scheme-specific part is the number, e.g. tel:5550100
                    // gives 5550100. That number is mapped to an Android contact id, and the
                    // contact id is then mapped to the app's user record.
                    String scheme = uri.getScheme();
                    String phonenum = uri.getSchemeSpecificPart();

                    IChat chat = MainActivityClass.getDatabase(getApplicationContext()).getUserTable()
                            .getUserByAndroidId(PhoneNumbers.getContactId(this.getApplicationContext(), phonenum));
                    // An unknown number or a URI without a scheme ends quietly. The failure toast
                    // is shown only for an unsupported scheme or an exception.
                    if (chat == null || scheme == null || scheme.isEmpty())
                        return;
                    int chatId = chat.getId();

                    switch (scheme)
                    {
                        case "tel":
                            // tel starts an outgoing call (incoming false, no caller data) to the
                            // resolved user; sms and smsto only open that user's chat.
                            MainBasicActivityClass.startCall(this.getApplicationContext(), chatId, false, null);
                            break;
                        case "sms":
                        case "smsto":
                            this.openChatById(chatId, null);
                            break;
                        default:
                            text = this.getString(R.string.activity_start_extern_user_inc_fail);
                            this.showLongToast(text);
                    }
                } catch (Exception e4)
                {
                    AppLog.logException("Exception", "Exception ", e4);
                    text = this.getString(R.string.activity_start_extern_user_inc_fail);
                    this.showLongToast(text);
                }
                return;
            }
            else
            {
                    try
                    {
                        if (extras != null)
                        {
                            // Notification intents carry the target as the int ChatUser or Muc.
                            // getInt returns 0 when the key is absent, so 0 means "no target" and
                            // the next key is tried; a user id wins over a group id.
                            int userId = extras.getInt("ChatUser"); // Notification
                            AppLog.logDebug("notificationIntent user.id", String.valueOf(userId));

                            if (userId != 0)
                            {
                                this.openChatById(userId, null);
                                return;
                            }

                            int mucId = extras.getInt("Muc"); // Notification
                            if (mucId != 0)
                            {
                                this.openMucChat(mucId, null);
                                return;
                            }

                            Bundle forwardextras = null;
                            // The payload is always read from the "message" extra; only the key it
                            // is stored under depends on the type. A type that matches none of the
                            // branches leaves forwardextras null, and nothing is opened.
                            int messageType = extras.getInt(getString(R.string.chat_activity_extra_forwarding_message_id));

                            if(messageType == EMessagetype.CHAT_MESSAGE_TEXT.getIntentType())
                            {
                                forwardextras = new Bundle();
                                forwardextras.putString(messageKey, extras.getString("message"));
                            }
                            else if(messageType == EMessagetype.CHAT_MESSAGE_PIC.getIntentType())
                            {
                                forwardextras = new Bundle();
                                forwardextras.putString(imageKey, extras.getString("message"));
                            }
                            else if(messageType == EMessagetype.CHAT_MESSAGE_VID.getIntentType())
                            {
                                forwardextras = new Bundle();
                                forwardextras.putString(videoKey, extras.getString("message"));
                            }
                            else if(messageType == EMessagetype.CHAT_MESSAGE_AUD.getIntentType())
                            {
                                forwardextras = new Bundle();
                                forwardextras.putString(audioKey, extras.getString("message"));
                            }
                            else if(messageType == EMessagetype.CHAT_MESSAGE_VCARD.getIntentType())
                            {
                                forwardextras = new Bundle();
                                forwardextras.putString(vcardFileKey, extras.getString("message"));
                            }
                            else if(messageType == EMessagetype.CHAT_MESSAGE_GPS.getIntentType())
                            {
                                forwardextras = new Bundle();
                                forwardextras.putString(gpsKey, extras.getString("message"));
                            }
                            else if(messageType == EMessagetype.CHAT_MESSAGE_FILE.getIntentType())
                            {
                                forwardextras = new Bundle();
                                forwardextras.putString(fileKey, extras.getString("message"));
                            }

                            if (forwardextras != null)
                            {
                                StartActivity.setPendingExtras(forwardextras);
                                this.openStartActivity();
                            }

                        }
                        return;
                    }
                    catch (Exception ex)
                    {
                        // falls through to clearing the pending extras
                    }
            }

            // Reached only when the extras branch throws; the pending bundle is cleared so
            // StartActivity cannot use a partly handled one.
            StartActivity.setPendingExtras(null);
        }
        catch (Exception ex)
        {
            // Catches failures that happen outside the inner try blocks, such as in super.onCreate
            // or the registration check, and clears the pending bundle in the same way.
            StartActivity.setPendingExtras(null);
        }
        finally
        {
            // Runs on every path; the activity only stays on screen while the invalid-file dialog is shown.
            if (!keepOpen)
                finish();
        }
    }

    /**
     * Finishes as soon as anything covers this activity, so it never stays behind the screen it
     * opened.
     */
    @Override
    protected void onPause()
    {
        this.finish();
        super.onPause();
    }

    /**
     * The dialog has a single OK button, and its handler finishes the activity, which closes the
     * activity that keepOpen left on screen.
     */
    private void showInvalidFileDialog()
    {
        new OptionsDialog(this,
                this.getString(R.string.message_status_invalid),
                this.getString(R.string.message_file_not_found),
                this.getString(R.string.btn_ok),
                (dialog, which) -> finish()).show();
    }
}
