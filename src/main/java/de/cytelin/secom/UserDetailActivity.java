/*
 * Shows a user profile screen, either the device owner's own profile (when the intent carries no
 * extras) or a stored contact looked up by the integer under USER_ID_EXTRA. onCreate fills the
 * views from a ChatUser and starts a background vCard refresh. The result comes back through
 * newVCard and is applied on the UI thread. On the own profile the avatar can be replaced by
 * camera or gallery, both routed through ResizeAvatarActivity, and the status text can be edited;
 * such edits are only flagged and are saved in onPause. The leisure-time section reads and writes
 * hour and minute preferences through a time picker, and timeTarget remembers which field opened
 * it until the callback arrives.
 */
package de.cytelin.secom;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.PopupMenu;

import de.syvolio.R;
import de.syvolio.callback.BatchListener;
import de.syvolio.callback.ListenerDispatch;
import de.syvolio.keys.KeyUtils;
import de.syvolio.phone.PhoneNumberFormatter;
import de.syvolio.misc.OptionsDialog;
import de.cytelin.secom.basics.AndroidUtils;
import de.cytelin.secom.basics.FileLocation;
import de.cytelin.secom.basics.Files;
import de.cytelin.secom.basics.ImageUtils;
import de.cytelin.secom.billing.BillingHelper;
import de.cytelin.secom.wrapper.cdtl.IVCardEventListener;
import de.cytelin.secom.wrapper.cdtl.VCard;
import de.cytelin.secom.wrapper.cdtl.impl.AndroidVCardEventListener;
import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;
import de.cytelin.secom.wrapper.cp2psl.impl.AndroidApplication;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;
import de.cytelin.secom.wrapper.crypto.SyvolioCertificate;

import java.io.FileNotFoundException;
import java.security.InvalidParameterException;
import java.text.MessageFormat;

/**
 * Acts as its own listener for vCard updates, time-picker results and popup-menu clicks, so each
 * callback can work directly on the fields below.
 */
public class UserDetailActivity extends MainActivityClass implements IVCardEventListener, TimePickerDialog.OnTimeSetListener, PopupMenu.OnMenuItemClickListener {

    /**
     * onTimeSet receives only the chosen time, so this records which of the two leisure fields
     * opened the picker.
     */
    private enum TimeTarget {
        FROM,
        TO
    }

    /**
     * Only the absence of all extras selects the own profile; if extras exist but lack this key,
     * getInt yields 0 and the lookup in onCreate uses id 0.
     */
    public static final String USER_ID_EXTRA = "UserId";
    private ChatUser chatUser;
    /**
     * Decides which popup menu is inflated and whether onPause saves anything.
     */
    private boolean myProfile = false;
    private TextView statusTextView;

    private TextView leisureFromView;
    private TextView leisureToView;
    private ImageView chatPhotoView;
    /**
     * Set by edits and cleared again in onPause once the vCard has been saved, so a later pause
     * without new edits saves nothing.
     */
    private boolean avatarChanged = false;
    private boolean statusChanged = false;
    /**
     * Bitmap sent with the vCard in onPause; it is null when no avatar was loaded or after the
     * picture was deleted.
     */
    private Bitmap avatar;
    /**
     * Path of the resized image; onPause stores it as the profile picture preference, but only
     * when it is non-null.
     */
    private Uri avatarUri;
    private SyvolioCertificate certificate = null;

    /**
     * Written in onLeisureTimeClick just before the picker is shown, and read when onTimeSet
     * fires.
     */
    private TimeTarget timeTarget;

    /**
     * Chooses the preference pair that matches the clicked view and seeds the picker with its
     * stored value or the resource default. For any other view id the picker opens at 00:00. The
     * 12/24-hour mode follows the device setting, and the result is delivered to this activity's
     * onTimeSet.
     */
    private void onLeisureTimeClick(View v) {
        int hour = 0;
        int minute = 0;

        int id = v.getId();
        if (id == R.id.activity_user_detail_text_leisure_time_from_time) {
            timeTarget = TimeTarget.FROM;
            hour = SeComPrefs.getIntResOr(getApplicationContext(), R.string.pref_leisure_time_from_hour_key, getResources().getInteger(R.integer.pref_leisure_time_from_hour_default));
            minute = SeComPrefs.getIntResOr(getApplicationContext(), R.string.pref_leisure_time_from_minute_key, getResources().getInteger(R.integer.pref_leisure_time_from_minute_default));
        } else if (id == R.id.activity_user_detail_text_leisure_time_to_time) {
            timeTarget = TimeTarget.TO;
            hour = SeComPrefs.getIntResOr(getApplicationContext(), R.string.pref_leisure_time_to_hour_key, getResources().getInteger(R.integer.pref_leisure_time_to_hour_default));
            minute = SeComPrefs.getIntResOr(getApplicationContext(), R.string.pref_leisure_time_to_minute_key, getResources().getInteger(R.integer.pref_leisure_time_to_minute_default));
        }

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.TimePicker, this, hour, minute, DateFormat.is24HourFormat(getApplicationContext()));
        timePickerDialog.show();
    }

    /**
     * Option index 0 asks for the camera permission and then launches a capture. The capture's
     * target URI is kept in pendingPhotoUri so onActivityResult can find the photo. Index 1 opens
     * a gallery picker for any image type.
     */
    public void ChangeAvatar(View v) {

        String[] currentContext = getResources().getStringArray(R.array.activity_user_detail_context_image);

        final UserDetailActivity activity = this;

        OptionsDialog optionsDialog = new OptionsDialog(this, currentContext, ((dialog, which) -> {
            switch (which) {
                case 0:
                    requestPermission(Manifest.permission.CAMERA, new BatchListener() {
                        @Override
                        public void onAdded(String[] permissions) {
                            ListenerDispatch.notifyRemoved(this, permissions);
                        }

                        @Override
                        public void onRemoved(String[] permissions) {
                            ListenerDispatch.notifyAdded(this, permissions);
                        }

                        @Override
                        public void onUpdated(String[] permissions, boolean granted) {
                            // The capture target is a PROFILPIC file named "0me" with extension
                            // "jpg", the same file the gallery branch later uses as the resize
                            // target.
                            pendingPhotoUri = AndroidUtils.launchImageCapture(activity, FileLocation.FileType.PROFILPIC, "0me", "jpg");
                        }
                    });
                    break;
                case 1:
                    Intent takeFromGallery = new Intent();
                    takeFromGallery.setType("image/*");
                    takeFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                    // launches the gallery picker with request code 201
                    new OptionsDialog(activity, 201, takeFromGallery).show();
                    break;
            }
        }));
        optionsDialog.show();
    }

    /**
     * The placeholder text counts as empty, so the editor starts blank rather than prefilled with
     * the hint. The entered text goes to applyStatusText.
     */
    public void ChangeStatusText(View v){

        // Reads the displayed text and turns the placeholder into "" before it goes to the editor.
        String oldStatus = statusTextView.getText().toString().equals(getString(R.string.activity_user_detail_empty_statustext_self)) ? "" : statusTextView.getText().toString();

        final UserDetailActivity activity = this;

        OptionsDialog optionsDialog = new OptionsDialog(this, getString(R.string.activity_user_dialog_edit_title_status), oldStatus,
                getString(R.string.activity_user_detail_empty_statustext_self),
                s -> activity.applyStatusText(s), false, 128);
        optionsDialog.show();
    }

    private void onCallClick(View v){
        MainBasicActivityClass.startCallWithTransition(this, chatUser.getId(), false, null, chatPhotoView);
    }

    private void setAvatarBitmap(Bitmap bitmap){
        chatPhotoView. setImageBitmap(bitmap);
    }

    /**
     * Pads single digits, for example 7 gives "07" and 12 gives "12".
     */
    private String formatTwoDigits(int number){
        if(number < 10) return "0" + String.valueOf(number);
        return String.valueOf(number);
    }

    /**
     * Marks a change only when the new text differs from what is shown. Entering "" while the
     * placeholder is displayed still counts as a change and blanks the view.
     */
    private void applyStatusText(String newStatus){
        if(!newStatus.equals(statusTextView.getText().toString())){
            statusTextView.setText(newStatus);
            statusChanged = true;
        }
    }

    /**
     * Touches views, so it must run on the UI thread; newVCard arranges that. The status text
     * replaces whatever onCreate displayed, including the placeholder.
     */
    private void applyVcard(final VCard vCard){
        statusTextView.setText(vCard.getStatusText());
        setAvatarBitmap(ImageUtils.decodeBytes(vCard.getAvatar()));
    }

    private void showProfileNotFound(){
        new OptionsDialog(this, getString(R.string.message_status_invalid), getString(R.string.message_file_not_found), getString(R.string.btn_ok)).show();
    }

    /**
     * Static, so it belongs to the class and keeps its value across activity recreation within the
     * same process, for example while the camera app is in front.
     */
    private static Uri pendingPhotoUri;

    /**
     * May be called from the background update started in onCreate, so the view work is posted to
     * the UI thread.
     */
    @Override
    public void newVCard(final VCard vCard) {
        runOnUiThread(() ->  UserDetailActivity.this.applyVcard(vCard));

    }

    /**
     * Runs up to three stages. A camera result (200) or a gallery pick (201) starts
     * ResizeAvatarActivity under 102. The 102 result then loads the resized file, shows it and
     * sets avatarChanged. Example gallery trace: a picked image path goes in as "uriString", and
     * the "0me.jpg" profile-picture file goes in as "uriTargetString". The resize result returns
     * "uriString", which becomes avatarUri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            // The camera branch needs pendingPhotoUri, which the finally block clears after every
            // result, so only a capture started just before can match.
            if(pendingPhotoUri != null && requestCode == 200 && resultCode == Activity.RESULT_OK){
                Bundle bundle = new Bundle();
                bundle.putString("uriString", pendingPhotoUri.toString());
                Intent startResizeActivity = new Intent(this, ResizeAvatarActivity.class);
                startResizeActivity.putExtras(bundle);
                this.startActivityForResult(startResizeActivity, 102);
            } else if(data != null && requestCode == 201 && resultCode == Activity.RESULT_OK){
                Bundle bundle = new Bundle();
                bundle.putString("uriString", Files.getPathFromIntent(this, data));
                // The URI is needed only as the bundle string; the finally block resets the field
                // right after the resize activity is started.
                pendingPhotoUri = Uri.fromFile(Files.getFile(getApplicationContext(), FileLocation.FileType.PROFILPIC, "0me", "jpg"));
                bundle.putString("uriTargetString", pendingPhotoUri.toString());
                Intent startResizeActivity = new Intent(this, ResizeAvatarActivity.class);
                startResizeActivity.putExtras(bundle);
                this.startActivityForResult(startResizeActivity, 102);

            } else if(data != null && requestCode == 102 && resultCode == Activity.RESULT_OK){
                avatarUri = Uri.parse(data.getExtras().getString("uriString"));

                avatar = ImageUtils.loadBitmap(avatarUri.getPath());
                setAvatarBitmap(avatar);
                avatarChanged = true;
            }
        } catch (FileNotFoundException fnf) {
            runOnUiThread(this::showProfileNotFound);
        } catch (Exception e) {
            MainBasicActivityClass.sendErrorReport(getApplicationContext(), "Fehler beim aendern des Profilbildes", e);
        } finally {
            pendingPhotoUri = null;
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId() == R.id.user_profile_reload){
            chatUser.forceUpdateVcard(getApplicationContext(), new AndroidVCardEventListener(this));
            return true;
        } else if (item.getItemId() == R.id.user_set_picture) {
            ChangeAvatar(null);
            return true;
        } else if (item.getItemId() == R.id.user_change_status_text) {
            ChangeStatusText(null);
            return true;
        } else if (item.getItemId() == R.id.user_delete_picture) {
            // Preference, view and the held picture are cleared only when the image was actually
            // deleted, so a later save in onPause does not upload it again.
            if(chatUser.deleteVcardImage()){
                SeComPrefs.setStringPref(getApplicationContext(), getResources().getString(R.string.pref_my_pic_key), "");
                chatPhotoView.setImageBitmap(null);
                avatar = null;
                avatarUri = null;
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showContextMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.setOnMenuItemClickListener(UserDetailActivity.this);
        popupMenu.inflate(myProfile ? R.menu.userdetail_my : R.menu.userdetail);
        popupMenu.show();
    }

    private boolean profileLoaded = false;

    /**
     * Both helpers issue the same updateVcard call and are run through runInBackground from
     * onCreate, keeping the request off the UI thread.
     */
    private void updateOwnVcard(final AndroidVCardEventListener listener){
        chatUser.updateVcard(getApplicationContext(), listener);
    }

    private void updateContactVcard(final AndroidVCardEventListener listener){
        chatUser.updateVcard(getApplicationContext(), listener);
    }

    @Override
    protected void onPause() {
        if(myProfile && (avatarChanged || statusChanged)) {

            if (avatarUri != null) {
                AndroidApplication.getPrefs(getApplicationContext()).set_CS_MY_PIC_KEY(avatarUri.getPath());
            }

            AndroidApplication.getPrefs(getApplicationContext()).set_CS_MY_STATUS_KEY(statusTextView.getText().toString());

            // When no avatar bitmap was loaded, the image from SeComApplication.getContactAvatarBitmap() is
            // sent in its place.
            chatUser.safeMyVcard(avatar == null ? SeComApplication.getContactAvatarBitmap() : avatar, statusTextView.getText().toString());
            avatarChanged = false;
            statusChanged = false;
        }
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_detail);

        TextView nameView = findViewById(R.id.activity_user_detail_actionbar_text_name);
        TextView statusView = findViewById(R.id.activity_user_detail_actionbar_text_custom);

        statusTextView = findViewById(R.id.activity_user_detail_text_statustext);

        chatPhotoView = findViewById(R.id.activity_user_detail_image_chatphoto);

        ImageView statusButton = findViewById(R.id.activity_user_detail_text_statustext_button);

        TextView phonenumberView = findViewById(R.id.activity_user_detail_text_phonenumber);
        ImageView callImage = findViewById(R.id.activity_user_detail_image_call);

        RelativeLayout identLayout = findViewById(R.id.activity_user_detail_layout_ident);
        TextView identTextView = findViewById(R.id.activity_user_detail_text_ident);

        leisureFromView = findViewById(R.id.activity_user_detail_text_leisure_time_from_time);
        leisureToView = findViewById(R.id.activity_user_detail_text_leisure_time_to_time);

        Bundle extras =  getIntent().getExtras();

        // A single listener serves both branches' background updates, so results always reach
        // newVCard.
        final AndroidVCardEventListener listener = new AndroidVCardEventListener(this);
        if(extras == null) {
            myProfile = true;
            chatUser = new ChatUser(UserDetailActivity.this.getApplicationContext());

            nameView.setText(getString(R.string.my_profil));

            callImage.setVisibility(View.INVISIBLE);

            // Falls back to the raw username when formatting throws any exception.
            try {
                phonenumberView.setText(PhoneNumberFormatter.format(SeComPrefs.getUsername(UserDetailActivity.this.getApplicationContext())));
            } catch (Exception e) {
                phonenumberView.setText(SeComPrefs.getUsername(UserDetailActivity.this.getApplicationContext()));
            }
            statusView.setText(chatUser.getStatustext());

            profileLoaded = true;
            MainBasicActivityClass.runInBackground(() -> updateOwnVcard(listener));

            // Shows the self-profile placeholder when the stored status is null or empty;
            // ChangeStatusText relies on this exact text to detect an empty status.
            statusTextView.setText((chatUser.getStatustext() == null || chatUser.getStatustext().isEmpty() || chatUser.getStatustext().isEmpty()) ? getString(R.string.activity_user_detail_empty_statustext_self) : chatUser.getStatustext());

            statusButton.setVisibility(View.VISIBLE);

            if(chatUser.hasAvatar()) {
                avatar = chatUser.getAvatar();
                // getAvatar can return null even when hasAvatar is true, so the view is left
                // untouched in that case.
                if(avatar != null) {
                    setAvatarBitmap(avatar);
                }
            }

            // The leisure section is shown only when isOak holds and the LEISURETIME premium
            // function is available; otherwise its header is hidden.
            if(SeComResources.isOak(getApplicationContext()) && BillingHelper.hasPremiumFunction(getApplicationContext(), ServerConnectionService.EPremiumFunction.LEISURETIME)) {
                boolean leisureActivated = SeComPrefs.getBooleanResOr(getApplicationContext(), R.string.pref_leisure_time_activated_key, getResources().getBoolean(R.bool.pref_leisure_time_activated_default));

                int leisureFromHour = SeComPrefs.getIntResOr(getApplicationContext(), R.string.pref_leisure_time_from_hour_key, getResources().getInteger(R.integer.pref_leisure_time_from_hour_default));
                int leisureFromMinute = SeComPrefs.getIntResOr(getApplicationContext(), R.string.pref_leisure_time_from_minute_key, getResources().getInteger(R.integer.pref_leisure_time_from_minute_default));
                int leisureToHour = SeComPrefs.getIntResOr(getApplicationContext(), R.string.pref_leisure_time_to_hour_key, getResources().getInteger(R.integer.pref_leisure_time_to_hour_default));
                int leisureToMinute = SeComPrefs.getIntResOr(getApplicationContext(), R.string.pref_leisure_time_to_minute_key, getResources().getInteger(R.integer.pref_leisure_time_to_minute_default));

                CheckBox leisureCheckActivate = findViewById(R.id.activity_user_detail_text_leisure_time_activate);

                leisureCheckActivate.setChecked(leisureActivated);

                // Both labels use the same time format resource with hour and minute as arguments,
                // just as onTimeSet does.
                leisureFromView.setText(getString(R.string.activity_user_detail_time, leisureFromHour, leisureFromMinute));
                leisureToView.setText(getString(R.string.activity_user_detail_time, leisureToHour, leisureToMinute));

                leisureFromView.setOnClickListener(this::onLeisureTimeClick);
                leisureToView.setOnClickListener(this::onLeisureTimeClick);
            } else {
                findViewById(R.id.activity_user_detail_layout_leisure_time_header).setVisibility(View.GONE);
            }
            // A failure here is only printed; certificate stays null and the identity layout stays
            // hidden.
            try {
                certificate = SeComApplication.getUserCertificate(UserDetailActivity.this.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            myProfile = false;

            // Contact profiles are read-only, so the status and photo views stop reacting to taps.
            statusTextView.setClickable(false);
            chatPhotoView.setClickable(false);

            chatUser = MainActivityClass.getDatabase(getApplicationContext()).getUserTable().getUserById(extras.getInt(USER_ID_EXTRA));
            if(chatUser == null){
                this.finish();
                return;
            }

            nameView.setText(chatUser.getName());

            try {
                // Only InvalidParameterException falls back to the raw number here, unlike the
                // own-profile branch, which catches any exception.
                phonenumberView.setText(PhoneNumberFormatter.format(chatUser.getPhonenumber()));
            } catch (InvalidParameterException ipe){
                phonenumberView.setText(chatUser.getPhonenumber());
            }

            // Calling is wired only for contacts; the own profile hides the call icon instead.
            callImage.setOnClickListener(this::onCallClick);
            statusView.setText(chatUser.getLastActiv());
            MainBasicActivityClass.runInBackground(() -> updateContactVcard(listener));

            statusTextView.setText((chatUser.getStatustext() == null || chatUser.getStatustext().isEmpty() || chatUser.getStatustext().isEmpty()) ? getString(R.string.activity_user_detail_empty_statustext_other) : chatUser.getStatustext());

            if(chatUser.hasAvatar()) {
                avatar = chatUser.getAvatar();
                setAvatarBitmap(avatar);
            }

            certificate = chatUser.getCertificate(getApplicationContext());

            // Leisure time is an own-profile setting, so contacts never show it.
            findViewById(R.id.activity_user_detail_layout_leisure_time_header).setVisibility(View.GONE);
        }

        if(chatUser != null) {
            // Colours the action bar, name, status and options button from the user's avatar, if
            // any.
            applyPaletteColors(chatUser.getAvatarOrNull(), findViewById(R.id.activity_user_detail_actionbar), nameView, statusView, new ImageView[]{(ImageView) findViewById(R.id.activity_user_detail_actionbar_image_btnoptions)});
        }
        if (certificate != null){
            // MessageFormat fills the pattern with validity start, validity end and the formatted
            // footprint as arguments 0, 1 and 2. The layout becomes visible only when all of this
            // succeeds.
            try {
                identTextView.setText(MessageFormat.format(
                        getString(R.string.activity_user_detail_identtext),
                        certificate.getValidStart(),
                        certificate.getValidEnd(),
                        KeyUtils.formatFootprint(certificate.getFootPrint())
                ));
                identLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        TextView targetView;
        String newTime = getString(R.string.activity_user_detail_time, hourOfDay, minute);

        switch (timeTarget) {
            case FROM:
                SeComPrefs.setIntRes(getApplicationContext(), R.string.pref_leisure_time_from_hour_key, hourOfDay);
                SeComPrefs.setIntRes(getApplicationContext(), R.string.pref_leisure_time_from_minute_key, minute);
                targetView = leisureFromView;
                break;
            case TO:
                SeComPrefs.setIntRes(getApplicationContext(), R.string.pref_leisure_time_to_hour_key, hourOfDay);
                SeComPrefs.setIntRes(getApplicationContext(), R.string.pref_leisure_time_to_minute_key, minute);
                targetView = leisureToView;
                break;
            default:
                return;
        }

        targetView.setText(newTime);
    }

    /**
     * Stores the activation state as soon as the checkbox is clicked, unlike profile edits, which
     * wait for onPause.
     */
    public void onCheckboxClicked(View view) {

        if (view.getId() == R.id.activity_user_detail_text_leisure_time_activate) {
            boolean isChecked = ((CheckBox) view).isChecked();

            SeComPrefs.setBooleanRes(getApplicationContext(), R.string.pref_leisure_time_activated_key, isChecked);
        }
    }
}
