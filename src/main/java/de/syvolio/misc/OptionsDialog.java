/*
 * Builds and shows the app's Android dialogs: each constructor fills the dialog field, plus
 * listView or editText where needed, through one of the private build methods, and the caller then
 * calls show or showDialog to display it. Button and list clicks pass through small wrapper
 * methods that call the caller's listener or callback, catch and print its exceptions and close
 * the dialog through dismiss. App choosers ask the PackageManager for activities that handle an
 * intent and, on a pick, target the intent at that activity and start it. When exactly one app
 * handles the intent, no dialog is built and show starts the intent directly.
 */
package de.syvolio.misc;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import de.syvolio.R;
import de.syvolio.callback.StringCallback;
import de.syvolio.callback.Trigger;
import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.adapter.ChooserListAdapter;
import de.cytelin.secom.adapter.OptionListAdapter;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.ImageUtils;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.util.List;

/**
 * Basically a helper class that makes it easier to show {@link AlertDialog}′s.
 *
 */
public class OptionsDialog {

    /**
     * Dialog filled by a constructor; it stays null when the intent chooser found exactly one app,
     * and showDialog then starts the intent instead.
     */
    private Dialog    dialog;
    /**
     * List inside the custom layouts, set by buildListDialog, showUserDialog or buildGroupDialog;
     * constructors attach their adapter to it afterwards, so the build step must run first.
     */
    private ListView  listView;

    /**
     * Set only by buildEditDialog; showDialog focuses it and opens the keyboard, and
     * getEditTextValue reads it.
     */
    private EditText  editText;

    /**
     * Adapter of the intent chooser, kept so click handlers can look up the chosen ResolveInfo by
     * list position.
     */
    private ChooserListAdapter adapter;

    private PackageManager packageManager;
    /**
     * Intent of the chooser constructors; the launch handlers set its component to the chosen
     * activity before starting it.
     */
    private Intent       intent;
    /**
     * Set only by the first chooser constructor and left at 0 elsewhere; 0 makes launches use
     * startActivity instead of startActivityForResult.
     */
    private int          requestCode;
    /**
     * Activity used by showDialog for the direct launch and to reach the keyboard service.
     */
    private Activity     activity;

    /**
     * Callback type for the buttons and option rows of the user and group dialogs.
     */
    public interface ViewActionCallback {

        /**
         * invoked from clickable elements of dialogs, usually clicks.
         * used by OptionsDialog internally.
         * @param view the original view invoked
         * @param imageView an image view that may be part of the action, or null
         * @param textView a text view that may be part of the action, or null
         */
        void onAction(final View view, final ImageView imageView, final TextView textView);
    }

    /**
     * chooser for the apps that can handle the given intent. If only one app matches,
     * the intent is targeted at it directly and started on show.
     */
    public OptionsDialog(final Activity baseActivity, final int requestCode, final Intent intent) {

        activity            = baseActivity;
        this.intent         = intent;
        packageManager      = baseActivity.getPackageManager();
        this.requestCode    = requestCode;

        // Flags 0 list every activity matching the intent; the list decides between a direct
        // launch and a list, and fills the list.
        final List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(this.intent, 0);

        // Zero matches also take the else branch and give an empty list dialog.
        if (resolveInfoList.size() == 1) {
 
            // There's only 1 app that can handle the intent
            final ActivityInfo activityInfo = resolveInfoList.get(0).activityInfo;

             // Target that app directly
            this.intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // With an explicit component no dialog is built: dialog stays null and showDialog
            // starts this intent directly.
            this.intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
        }
        else {
            //there are more possibilities.
            buildListDialog(baseActivity);

            this.adapter = new ChooserListAdapter(baseActivity, packageManager, resolveInfoList);
            listView.setAdapter(adapter);

            // The requestCode parameter is captured here, so a pick from the list is started with
            // or without a result just as the direct launch would be.
            listView.setOnItemClickListener((parent, v, position, id) ->
                launchSingleActivity(requestCode, baseActivity, parent, v, position, id)
            );
        }
    }

    /**
     * Delegates with addAsFirstEntry false, so the extra entry is appended after the matching
     * apps.
     */
    public OptionsDialog(
            final Activity baseActivity,
            final int requestCode,
            final Intent intent,
            final Trigger trigger,
            final ResolveInfo resolveInfo) {
        this(baseActivity, requestCode, intent, trigger, resolveInfo, false);
    }

    /**
     * chooser dialog combined with a callback Trigger for custom user decisions, and a (custom) intent
     * which is passed through to the OS.
     *
     */
    public OptionsDialog(final Activity baseActivity, final int requestCode, final Intent intent, final Trigger trigger, final ResolveInfo resolveInfo, final boolean addAsFirstEntry) {

        // The requestCode field stays 0 here; the lambda below passes the parameter to
        // launchChosenActivity instead.
        activity        = baseActivity;
        this.intent     = intent;
        packageManager  = baseActivity.getPackageManager();

        buildListDialog(baseActivity);

        final List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(this.intent, 0);

        // Where the extra entry sits is what launchChosenActivity later uses to tell it apart from
        // the apps.
        if (addAsFirstEntry) {
            resolveInfoList.add(0, resolveInfo);
        }
        else {
            resolveInfoList.add(resolveInfo);
        }
        adapter = new ChooserListAdapter(baseActivity, packageManager, resolveInfoList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, v, position, id) ->
            launchChosenActivity(
                addAsFirstEntry,
                resolveInfoList,
                baseActivity,
                requestCode,
                trigger,
                parent,
                v,
                position,
                id
            )
        );
    }

    /**
     * chooser for the given intent, started without a request code.
     */
    public OptionsDialog(final Activity baseActivity, final Intent intent) {
        // Request code 0 means the chosen app is started with startActivity and no result is
        // expected.
        this(baseActivity, 0, intent);
    }

   /**
     * generates a dialog with the user's picture, name and phone number
     * as well as an "options" section with the options in descOrTags[], handled by 
     * callback c, and a chat call button and a chat message button handled 
     * by callbacks chatCall and chatMessage respectively.
     */
    public OptionsDialog(
            final Activity baseActivity,
            final TextView persoTextView,
            final ImageView persoImageView,
            final ChatUser chatUser,
            final String[] descOrTags,
            final ViewActionCallback c,
            final ViewActionCallback chatCall,
            final ViewActionCallback chatMessage) {
        this.activity = baseActivity;

        // Call and message clicks close the dialog before their callbacks run, see onCallClicked.
        showUserDialog(
                baseActivity,
                chatUser.getName(),
                chatUser.getStatustext(),
                chatUser.getPhonenumber(),
                chatUser.getAvatar(),
                view -> onCallClicked(chatCall, persoImageView, persoTextView, view),
                view -> onMessageClicked(chatMessage, persoImageView, persoTextView, view)
        );

        // The option list is filled only when both the labels and their callback are given;
        // otherwise the list in the user layout stays empty.
        if (descOrTags != null && c != null) {
            final OptionListAdapter optionListAdapter = new OptionListAdapter(
                    baseActivity,
                    descOrTags,
                    view -> onOptionClicked(c, persoImageView, persoTextView, view)
            );

            listView.setAdapter(optionListAdapter);
        }
    }

    /**
     * Edit dialog with empty text and hint and a 256-character limit; OK hides the keyboard, calls
     * the listener with the dialog and button only, then dismisses.
     */
    public OptionsDialog(
            final Activity baseActivity,
            final String message,
            final DialogInterface.OnClickListener clickListener,
            final boolean passwordField) {
        this.activity = baseActivity;

        buildEditDialog(
                baseActivity,
                passwordField,
                message,
                "",
                "",
                (dialogInterface, i) -> invokeMessageClickThenDismiss(clickListener, dialogInterface, i),
                256
        );
    }

    /**
     * Message dialog on a translucent, title-less theme with its own layout; back closes it, and
     * since editText stays null, showDialog only shows it.
     */
    public OptionsDialog(
            final Context context,
            final String title,
            final String message) {
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_layout_waiting_message);

        final TextView text1 = dialog.findViewById(R.id.dialog_layout_waiting_message_text_title);
        final TextView text2 = dialog.findViewById(R.id.dialog_layout_waiting_message_text_message);

        text1.setText(title);
        text2.setText(message);
    }

    public OptionsDialog(
            final Activity baseActivity,
            final String title,
            final String message,
            final DialogInterface.OnClickListener listener) {

        // Uses the OK and Cancel resource labels; Cancel has no listener of its own but still
        // closes the dialog.
        this(baseActivity, title, message, baseActivity.getString(R.string.btn_ok), baseActivity.getString(R.string.btn_cancel), listener, null);
    }

    public OptionsDialog(
            final Activity baseActivity,
            final String title,
            final String message,
            final DialogInterface.OnClickListener listenerOk,
            final DialogInterface.OnClickListener listenerCancel) {
        this(baseActivity, title, message, baseActivity.getString(R.string.btn_ok), baseActivity.getString(R.string.btn_cancel), listenerOk, listenerCancel);
    }

    public OptionsDialog(
            final Activity baseActivity,
            final String message,
            final String oldStringValue,
            final StringCallback stringCallback,
            final boolean passwordField) {
        // Same edit dialog with an empty hint and a 256-character limit.
        this(baseActivity, message, oldStringValue, "", stringCallback, passwordField, 256);
    }

    public OptionsDialog(
            final Activity baseActivity,
            final String title,
            final String message,
            final String positiveButton) {
        this.activity = baseActivity;
        // Single-button message whose button only closes the dialog.
        buildMessageDialog(
                baseActivity,
                title,
                message,
                positiveButton,
                (dialog, id) -> dismissOnClick(dialog, id)
        );
    }

    public OptionsDialog(
            final Activity baseActivity,
            final String title,
            final String message,
            final String positiveButton,
            final DialogInterface.OnClickListener listener) {
        this.activity = baseActivity;
        // The button calls the given listener directly, without a dismiss wrapper; AlertDialog
        // buttons close the dialog on click by themselves.
        buildMessageDialog(baseActivity, title, message, positiveButton, listener);
    }

    public OptionsDialog(
            final Activity baseActivity,
            final String message,
            final String oldStringValue,
            final String defaultHint,
            final StringCallback stringCallback,
            final boolean passwordField,
            final int maxCharsAllowed) {
        this.activity = baseActivity;
        // OK reads the field text through onEditConfirmed and hands it to the callback;
        // maxCharsAllowed becomes the field's length filter.
        buildEditDialog(
                baseActivity,
                passwordField,
                message,
                oldStringValue,
                defaultHint,
                (dialogInterface, i) -> onEditConfirmed(stringCallback, dialogInterface, i),
                maxCharsAllowed
        );
    }

    public OptionsDialog(
            final Activity baseActivity,
            final String title,
            final String message,
            final String positiveLabel,
            final String negativeLabel,
            final DialogInterface.OnClickListener listener) {
        // The second listener is null, so the negative button just closes the dialog.
        this(baseActivity, title, message, positiveLabel, negativeLabel, listener, null);
    }

    public OptionsDialog(
            final Activity baseActivity,
            final String title,
            final String message,
            final String positiveLabel,
            final String negativeLabel,
            final DialogInterface.OnClickListener listenerYes,
            final DialogInterface.OnClickListener listenerNo) {
        this.activity = baseActivity;
        // Both buttons are wrapped so the dialog closes even when a listener is null or throws.
        buildTwoButtonDialog(
                baseActivity,
                title,
                message,
                positiveLabel,
                negativeLabel,
                (dialogInterface, i) -> invokeClickThenDismiss(listenerYes, dialogInterface, i),
                (dialogInterface, i) -> invokeNegativeThenDismiss(listenerNo, dialogInterface, i)
        );
    }

    public OptionsDialog(
            final Activity baseActivity,
            final String title,
            final String message,
            final String positiveLabel,
            final String negativeLabel,
            final String forgetLabel,
            final DialogInterface.OnClickListener listenerYes,
            final DialogInterface.OnClickListener listenerNo,
            final DialogInterface.OnClickListener listenerForget) {
        this.activity = baseActivity;
        // The neutral button exists only for a non-null listenerForget, as buildThreeButtonDialog
        // skips it for null.
        buildThreeButtonDialog(
                baseActivity,
                title,
                message,
                positiveLabel,
                negativeLabel,
                forgetLabel,
                (dialogInterface, i) -> invokeGroupClickThenDismiss(listenerYes, dialogInterface, i),
                (dialogInterface, i) -> invokeGroupNegativeThenDismiss(listenerNo, dialogInterface, i),
                listenerForget == null
                        ? null
                        : (dialogInterface, i) -> invokeFinalClickThenDismiss(listenerForget, dialogInterface, i)
        );
    }

    public OptionsDialog(
            final Activity baseActivity,
            final String title,
            final String supertitle,
            final String[] descOrTags,
            final Bitmap avatar,
            final ViewActionCallback c) {
        this.activity = baseActivity;
        // Title, supertitle and rounded avatar above an option list; a row click calls c with null
        // image and text views, then dismisses.
        buildGroupDialog(baseActivity, title, supertitle, avatar);

        final OptionListAdapter optionListAdapter = new OptionListAdapter(
                baseActivity,
                descOrTags,
                view -> onSingleOptionClicked(c, view)
        );

        listView.setAdapter(optionListAdapter);
    }

    /**
     * Chooser dialog for the given apps; clicks are passed to the given listener.
     */
    public OptionsDialog(
            final Activity context,
            final List<ResolveInfo> li,
            final PackageManager packageManager,
            final AdapterView.OnItemClickListener adapterViewOnItemClickListener) {
        this.activity = context;
        // The caller supplies the app list; the adapter field stays unset, and a click goes
        // straight to the caller's listener with the raw position before the dialog is dismissed.
        buildListDialog(activity);

        final ChooserListAdapter optionListAdapter = new ChooserListAdapter(activity, packageManager, li);
        listView.setAdapter(optionListAdapter);

        listView.setOnItemClickListener((parent, v, position, id) ->
            invokeItemClickThenDismiss(adapterViewOnItemClickListener, parent, v, position, id)
        );
    }

    /**
     * Some simple String array choosedialog.
     */
    public OptionsDialog(
            final Activity context,
            final String[] descOrTags,
            final DialogInterface.OnClickListener onClickListener) {
        this.activity = context;

        final AlertDialog.Builder optionListBuilder = createDialogBuilder(activity);

        // The listener's second argument is the index into descOrTags; AlertDialog closes itself
        // after an item is picked.
        optionListBuilder.setItems(descOrTags, onClickListener);

        dialog = optionListBuilder.create();
    }

    /**
     * Builds the user dialog with name, phone number, picture, call and message buttons
     * and a list view for options.
     */
    private void showUserDialog(
            final Activity activity,
            final String persoName,
            final String status,
            final String persoPhonenumber,
            final Bitmap persoPic,
            final View.OnClickListener callListener,
            final View.OnClickListener messageListener) {

        final AlertDialog.Builder builder_show_perso_chat = createDialogBuilder(activity);

        // The inflater is cloned with the dialog theme so the custom layout is styled like the
        // dialog around it.
        final ContextThemeWrapper ctw = new ContextThemeWrapper(activity, SeComPrefs.getAlertDialogTheme(activity));
        final LayoutInflater localInflater = activity.getLayoutInflater().cloneInContext(ctw);

        final View persoPersonView = localInflater.inflate(R.layout.dialog_layout_user, null);

        builder_show_perso_chat.setView(persoPersonView);
        builder_show_perso_chat.setOnCancelListener(null);

        // The views are filled after create: leading zeros of the phone number become one "+",
        // e.g. "0049171" gives "+49171" and "0171" gives "+171", while the lookahead keeps a lone
        // "0" unchanged.
        dialog = builder_show_perso_chat.create();

        ((TextView) persoPersonView.findViewById(R.id.dialog_text_name)).setText(persoName);
        ((TextView) persoPersonView.findViewById(R.id.dialog_text_name_statustext)).setText(persoPhonenumber.replaceFirst("^0+(?!$)", "+"));

        // A missing picture falls back to the app icon; either way the corners are rounded.
        Bitmap useThis = persoPic == null
                ? SeComResources.getBitmap(R.drawable.app_icon)
                : persoPic;
        useThis = ImageUtils.roundCorners(useThis);

        ((ImageView) persoPersonView.findViewById(R.id.dialog_image_chatphoto)).setImageBitmap(useThis);

        final Button dialogChatCallButton = persoPersonView.findViewById(R.id.dialog_standart_call_button);
        final Button dialogChatMessageButton = persoPersonView.findViewById(R.id.dialog_standart_message_button);

        // Null checks let a layout without these buttons still build.
        if (dialogChatCallButton != null) dialogChatCallButton.setOnClickListener(callListener);
        if (dialogChatMessageButton != null) dialogChatMessageButton.setOnClickListener(messageListener);

        // listView comes from this layout, so the constructor calls this method before attaching
        // the option adapter.
        listView = persoPersonView.findViewById(R.id.custom_dialog_listview);
    }

    private void hideKeyboardAndDismiss(final Activity baseActivity) {
        hideKeyboardAndDismissView(baseActivity, null);
    }

    /**
     * Hides the keyboard through the given view's window token, or the activity's root view when
     * none is given, then closes the dialog and drops the view's focus.
     */
    private void hideKeyboardAndDismissView(final Activity baseActivity, final View view) {

        View tempView = view == null
                ? baseActivity.getWindow().getDecorView().getRootView()
                : view;

        hideSoftInput(baseActivity, false, tempView);

        dismiss();
        tempView.clearFocus();
    }

    /**
     * Every builder takes its theme from SeComPrefs, so all dialogs share one look.
     */
    private AlertDialog.Builder createDialogBuilder(final Context baseContext) {
        return new AlertDialog.Builder(baseContext, SeComPrefs.getAlertDialogTheme(baseContext));
    }

    /**
     * Returns "" when there is no edit field or reading it fails, so callbacks never receive null.
     */
    private String getEditTextValue() {

        String editTextValue = "";

        try {

            editTextValue = editText != null
                    ? editText.getText().toString()
                    : "";
        }
        catch (Exception e) {
        }

        return editTextValue;
    }

    /**
     * Hides the keyboard before calling the listener; the listeners the constructors pass in are
     * wrappers that call the caller and then dismiss.
     */
    private void onEditPositive(
            final Activity activity,
            final View parentView,
            final DialogInterface.OnClickListener listener,
            final DialogInterface dialogInterface,
            final int which) {
        hideSoftInput(activity, false, parentView);
        listener.onClick(dialogInterface, which);
    }

    /**
     * Cancel only hides the keyboard and closes; no caller listener is told.
     */
    private void onEditNegative(
            final Activity activity,
            final View parentView,
            final DialogInterface dialogInterface,
            final int which) {
        hideKeyboardAndDismissView(activity, parentView);
    }

    private void onEditCancelled(final Activity activity, final DialogInterface dialogInterface) {
        hideKeyboardAndDismiss(activity);
    }

    /**
     * The dismiss listener runs however the dialog closes, so the keyboard is hidden on every
     * path.
     */
    private void onEditDismissed(final Activity activity, final DialogInterface dialogInterface) {
        hideKeyboardAndDismiss(activity);
    }

    /**
     * Listener errors are printed, and finally closes the dialog in every case.
     */
    private void invokeClickThenDismiss(
            final DialogInterface.OnClickListener listener,
            final DialogInterface dialogInterface,
            final int which) {
        try {
            if (listener != null) {
                listener.onClick(dialogInterface, which);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            dismiss();
        }
    }

    /**
     * Same pattern for the negative button; a null listener just closes the dialog.
     */
    private void invokeNegativeThenDismiss(
            final DialogInterface.OnClickListener listener,
            final DialogInterface dialogInterface,
            final int which) {
        try {
            if (listener != null) {
                listener.onClick(dialogInterface, which);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            dismiss();
        }
    }

    /**
     * Button handler for single-button message dialogs: it only closes the dialog.
     */
    private void dismissOnClick(final DialogInterface dialogInterface, final int which) {
        dismiss();
    }

    /**
     * Closes the dialog first and then runs the callback with the person views, so the callback
     * runs after the dialog is gone; its errors are printed.
     */
    private void onCallClicked(
            final ViewActionCallback callback,
            final ImageView imageView,
            final TextView textView,
            final View callButton) {
        dismiss();
        if (callback != null) {
            try {
                callback.onAction(callButton, imageView, textView);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same order as onCallClicked, for the message button.
     */
    private void onMessageClicked(
            final ViewActionCallback callback,
            final ImageView imageView,
            final TextView textView,
            final View messageButton) {
        dismiss();
        if (callback != null) {
            try {
                callback.onAction(messageButton, imageView, textView);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The callback is not null-checked here; the constructor wires this only when c is non-null.
     */
    private void onOptionClicked(
            final ViewActionCallback callback,
            final ImageView imageView,
            final TextView textView,
            final View view) {
        dismiss();
        try {
            callback.onAction(view, imageView, textView);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group rows: the callback gets the clicked view and null image and text views, and the dialog
     * closes in finally even on error.
     */
    private void onSingleOptionClicked(final ViewActionCallback callback, final View view) {
        try {
            if (callback != null) {
                callback.onAction(view, null, null);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            dismiss();
        }
    }

    private void launchSingleActivity(
            final int requestCode,
            final Activity baseActivity,
            final AdapterView<?> parent,
            final View v,
            final int position,
            final long id) {
        // The dialog is cancelled first; the picked ResolveInfo is then read back from the adapter
        // by position and the shared intent is aimed at it.
        dialog.cancel();

        final ActivityInfo activityInfo = ((ResolveInfo) adapter.getItem(position)).activityInfo;

        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));

        // 0 starts without a result; any other code uses startActivityForResult so the caller's
        // onActivityResult receives it.
        if (requestCode != 0) {
            baseActivity.startActivityForResult(intent, requestCode);
        }
        else {
            baseActivity.startActivity(intent);
        }
    }

    private void launchChosenActivity(
            final boolean addAsFirstEntry,
            final List<ResolveInfo> resolveInfoList,
            final Activity baseActivity,
            final int requestCode,
            final Trigger trigger,
            final AdapterView<?> parent,
            final View v,
            final int position,
            final long id) {
        // Any failure, a null trigger included, is logged. The dialog is cancelled regardless.
        try {
            // Tells apps from the extra entry by position: with it first, position 0 fires the
            // trigger and others launch; with it last, e.g. three apps plus the entry, positions 0
            // to 2 launch and position 3 fires the trigger.
            if (addAsFirstEntry
                    ?   position != 0
                    :   position < resolveInfoList.size() - 1) {
                final ActivityInfo activityInfo = ((ResolveInfo) adapter.getItem(position)).activityInfo;

                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));

                // Always started for a result with the given code, 0 included.
                baseActivity.startActivityForResult(intent, requestCode);
            }
            else {
                trigger.trigger();
            }
        }
        catch (Exception e) {
            AppLog.d("OptionsDialog", "launchChosenActivity", e);
        }
        finally {
            dialog.cancel();
        }
    }

    /**
     * Forwards the list click to the caller, prints its errors and closes the dialog afterwards.
     */
    private void invokeItemClickThenDismiss(
            final AdapterView.OnItemClickListener listener,
            final AdapterView<?> parent,
            final View v,
            final int position,
            final long id) {
        try {
            if (listener != null) {
                listener.onItemClick(parent, v, position, id);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            dismiss();
        }
    }

    private void invokeMessageClickThenDismiss(
            final DialogInterface.OnClickListener listener,
            final DialogInterface dialogInterface,
            final int which) {
        try {
            if (listener != null) {
                listener.onClick(dialogInterface, which);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            dismiss();
        }
    }

    /**
     * Passes the field text, or "" when unreadable, to the callback, then dismisses even if the
     * callback throws.
     */
    private void onEditConfirmed(
            final StringCallback stringCallback,
            final DialogInterface dialogInterface,
            final int which) {
        try {
            if (stringCallback != null) {
                stringCallback.onResult(getEditTextValue());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            dismiss();
        }
    }

    private void invokeGroupClickThenDismiss(
            final DialogInterface.OnClickListener listener,
            final DialogInterface dialogInterface,
            final int which) {
        try {
            if (listener != null) {
                listener.onClick(dialogInterface, which);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            dismiss();
        }
    }

    private void invokeGroupNegativeThenDismiss(
            final DialogInterface.OnClickListener listener,
            final DialogInterface dialogInterface,
            final int which) {
        try {
            if (listener != null) {
                listener.onClick(dialogInterface, which);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            dismiss();
        }
    }

    /**
     * No null check: the constructor builds this wrapper only for a non-null listener.
     */
    private void invokeFinalClickThenDismiss(
            final DialogInterface.OnClickListener listener,
            final DialogInterface dialogInterface,
            final int which) {
        try {
            listener.onClick(dialogInterface, which);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            dismiss();
        }
    }

    /**
     * With forceShow true the keyboard is toggled on with SHOW_FORCED and view is unused;
     * otherwise it is hidden through view's window token. Failures, such as a null view, are
     * logged and ignored.
     */
    private void hideSoftInput(final Activity activity, final boolean forceShow, final View view) {

        try {
            InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {

                if (forceShow) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                else {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
        catch (Exception e) {
            AppLog.d("OptionsDialog", "softInput", e);
        }
    }

    private void buildEditDialog(
            final Activity activity,
            final boolean passwordField,
            final String message,
            final String oldStringValue,
            final String defaultHint,
            final DialogInterface.OnClickListener listener,
            final int maxCharsAllowed) {

        final AlertDialog.Builder dialogBuilder = createDialogBuilder(activity);
        // Inflating with the themed context keeps the edit layout consistent with the dialog.
        final ContextThemeWrapper ctw = new ContextThemeWrapper(activity, SeComPrefs.getAlertDialogTheme(activity));
        final LayoutInflater localInflater = activity.getLayoutInflater().cloneInContext(ctw);

        final View editEntryView = localInflater.inflate(R.layout.dialog_layout_edit, null);

        // OK and Cancel both hide the keyboard first; the cancel and dismiss listeners hide it too
        // when the dialog closes another way, e.g. by back.
        dialogBuilder
                .setTitle(message)
                .setView(editEntryView)
                .setPositiveButton(R.string.btn_ok, (dialogInterface, i) -> onEditPositive(
                        activity,
                        editEntryView,
                        listener,
                        dialogInterface,
                        i
                ))
                .setNegativeButton(R.string.btn_cancel, (dialogInterface, i) -> onEditNegative(
                        activity,
                        editEntryView,
                        dialogInterface,
                        i
                ))
                .setOnCancelListener(dialogInterface -> onEditCancelled(activity, dialogInterface))
                .setOnDismissListener(dialogInterface -> onEditDismissed(activity, dialogInterface));

        dialog = dialogBuilder.create();

        editText = editEntryView.findViewById(R.id.dialog_layout_edit_text_edit);
        editText.setText(oldStringValue);
        editText.setHint(defaultHint);

        // Limits later edits to maxCharsAllowed characters; the initial text was set before the
        // filter was added.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxCharsAllowed)});
        // Disabling long click removes the long-press selection and copy/paste menu from the
        // field.
        editText.setLongClickable(false);

        if (passwordField) {
            // The password variation needs the text class bit to mask the input.
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
       }
    }

    private void buildGroupDialog(
            final Activity activity,
            final String title,
            final String supertitle,
            final Bitmap picture) {
        final AlertDialog.Builder builder_group_dialog = createDialogBuilder(activity);

        final ContextThemeWrapper ctw = new ContextThemeWrapper(activity, SeComPrefs.getAlertDialogTheme(activity));
        final LayoutInflater localInflater = activity.getLayoutInflater().cloneInContext(ctw);
        final View dialog_layout_group = localInflater.inflate(R.layout.dialog_layout_group, null);
        builder_group_dialog.setView(dialog_layout_group);

        dialog = builder_group_dialog.create();

        final TextView grouptitle = dialog_layout_group.findViewById(R.id.dialog_text_name);
        final TextView groupsupertitle = dialog_layout_group.findViewById(R.id.dialog_text_name_statustext);
        grouptitle.setText(title);
        groupsupertitle.setText(supertitle);

        // A missing picture falls back to the app icon before the corners are rounded.
        Bitmap usePicture = picture == null
                ? SeComResources.getBitmap(R.drawable.app_icon)
                : picture;

        ((ImageView) dialog_layout_group.findViewById(R.id.dialog_image_chatphoto)).setImageBitmap(ImageUtils.roundCorners(usePicture));
 
        // The option adapter is attached to this list by the group constructor.
        listView = dialog_layout_group.findViewById(R.id.custom_dialog_listview);
    }

    private void buildMessageDialog(
            final Activity activity,
            final String title,
            final String message,
            final String positiveButton,
            final DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder builder_message = createDialogBuilder(activity);
        builder_message.setMessage(message).setTitle(title);
 
        builder_message.setPositiveButton(positiveButton, listener);
        dialog = builder_message.create(); // show is called in showDialog(...) method
    }

    /**
     * The list layout supplies listView; the chooser constructors set its adapter and click
     * listener after this call.
     */
    private void buildListDialog(final Activity activity) {
        final AlertDialog.Builder builder_list_dialog = createDialogBuilder(activity);
        final ContextThemeWrapper ctw = new ContextThemeWrapper(activity, SeComPrefs.getAlertDialogTheme(activity));
        final LayoutInflater localInflater = activity.getLayoutInflater().cloneInContext(ctw);

        final View dialog_layout_list = localInflater.inflate(R.layout.dialog_layout_list, null);
        builder_list_dialog.setView(dialog_layout_list);

        dialog = builder_list_dialog.create();
        listView = dialog_layout_list.findViewById(R.id.dialog_layout_list_listview);
    }

    private void buildTwoButtonDialog(
            final Activity activity,
            final String title,
            final String message,
            final String positiveButton,
            final String negativeButton,
            final DialogInterface.OnClickListener listenerOk,
            final DialogInterface.OnClickListener listenerCancel) {
        final AlertDialog.Builder builder = createDialogBuilder(activity);
        builder.setMessage(message).setTitle(title);
 
        builder.setPositiveButton(positiveButton, listenerOk);
        builder.setNegativeButton(negativeButton, listenerCancel);
        dialog = builder.create();
    }

    private void buildThreeButtonDialog(
            final Activity activity,
            final String title,
            final String message,
            final String yesButton,
            final String noButton,
            final String middleButton,
            final DialogInterface.OnClickListener yesListener,
            final DialogInterface.OnClickListener noListener,
            final DialogInterface.OnClickListener middleListener) {
        final AlertDialog.Builder builder = createDialogBuilder(activity);
        builder.setMessage(message).setTitle(title);
        builder.setPositiveButton(yesButton, yesListener);

        // Without a listener the neutral button is left out and the dialog shows two buttons.
        if (middleListener != null) {
            builder.setNeutralButton(middleButton, middleListener);
        }
        builder.setNegativeButton(noButton, noListener);
        dialog = builder.create();
    }

    /**
     * False when no dialog was built, e.g. a chooser that found one app.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Shows with dimming and blur behind the dialog.
     */
    public void show() { showDialog(true); }

    public void showDialog(boolean animateViewIfPossible) {

        try {
            if (dialog != null) {

                dialog.show();

                // Half-strength dimming and blur behind are applied after show, once the window
                // exists.
                if (animateViewIfPossible) {

                    Window window = dialog.getWindow();

                    if (window != null) {

                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.dimAmount = .5f;

                        window.setAttributes(lp);
                        window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    }
                }
            }
            else if (intent != null) {

                // Reached when dialog is null, i.e. the chooser found one app: the targeted intent
                // starts here, with a result when a request code was given. Exceptions from
                // showing or launching are swallowed.
                if (requestCode != 0) {
                    activity.startActivityForResult(intent, requestCode);
                }
                else {
                    activity.startActivity(intent);
                }
            }
        }
        catch (Exception e) {
        }

        try {

            // For edit dialogs the field gets focus and the keyboard is forced open, whichever
            // branch ran above.
            if (editText != null) {
                editText.requestFocus();
                hideSoftInput(activity, true, editText);
            }
        }
        catch (Exception e) {
            AppLog.d("show", "editEntry", e);
        }
    }

    /**
     * Uses cancel, so cancel listeners run too (onEditCancelled in edit dialogs) before the dialog
     * closes; does nothing without a dialog.
     */
    public void dismiss() {
        if (dialog != null) dialog.cancel();
    }

}
