/*
 * Builds the app's custom modal dialogs and shows them: confirmations with one, two or three
 * buttons, a text-entry prompt, a contact card with action buttons, a group card, option lists, an
 * app chooser for an intent, and a waiting message. Most constructors call one private setup
 * method, which gets a MyDialog from createDialog, sets a layout, fills in texts and connects
 * buttons or a list; they then attach an adapter to listView. The caller's listeners are usually
 * wrapped so that their exceptions are printed and the dialog is cancelled afterwards. Nothing
 * appears until showDialog or show is called, which shows the dialog or, when an intent
 * constructor built none, launches the intent directly.
 */
package de.cytelin.secom.basics;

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
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.MotionEvent;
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

import de.syvolio.R;
import de.syvolio.callback.TextCallback;
import de.syvolio.callback.TriggerCallback;
import de.cytelin.secom.MainBasicActivityClass;
import de.cytelin.secom.Mb;
import de.cytelin.secom.adapter.ChooserListAdapter;
import de.cytelin.secom.adapter.OptionListAdapter;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.util.List;

public class OptionsDialog {

    /**
     * Set only by setupEditDialog; getEditText reads its text, and showDialog focuses it and
     * forces the keyboard when it is non-null.
     */
    private EditText editText;
    private PackageManager packageManager;
    /**
     * Set by the intent constructors; showDialog launches it directly when no dialog was built.
     */
    private Intent intent;
    /**
     * Zero means showDialog and the chooser launch with startActivity; any other value uses
     * startActivityForResult.
     */
    private int requestCode;
    private Activity activity;
    /**
     * Stays null only on the single-match path of the intent constructor, which is how showDialog
     * chooses to launch the intent instead of showing anything.
     */
    private Dialog dialog;
    /**
     * Kept as a field so the item-click lambdas can map a clicked position back to its
     * ResolveInfo.
     */
    private ChooserListAdapter chooserAdapter;
    /**
     * Found by each list-bearing setup method in its own layout; constructors attach adapters only
     * after setup, because it is null before then.
     */
    private ListView listView;

    /**
     * Contact card showing the user's name, status text and avatar, with two buttons and an
     * optional list of action rows below them.
     */
    public OptionsDialog(final Activity activity, ChatUser user, String[] rowTitles, final View.OnClickListener firstOnClickListener, final View.OnClickListener ton, final View.OnClickListener fton) {
        this.activity = activity;
        // Each wrapper closes the dialog in finally, so the dialog closes even when the caller's
        // listener is null or throws.
        setupUserDialog(user.getName(), user.getStatustext(), user.getAvatar(), v -> {
            try {
                if (ton != null) {
                    try {
                        ton.onClick(v);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                cancelDialog();
            }
        }, v -> {
            try {
                if (fton != null) {
                    try {
                        fton.onClick(v);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                cancelDialog();
            }
        });
        // The list stays empty unless both the row titles and a listener are given; every row goes
        // to the same listener.
        if (rowTitles != null && firstOnClickListener != null) {
            OptionListAdapter optionListAdapter = new OptionListAdapter(this.activity, rowTitles, v -> {
                try {
                    firstOnClickListener.onClick(v);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    cancelDialog();
                }
            });
            listView.setAdapter(optionListAdapter);
        }

    }

    /**
     * Resolves the intent against installed activities and either pins it to the single match or
     * builds a chooser list of all matches.
     */
    public OptionsDialog(final Activity activity, int requestCode, Intent intent) {
        this.intent = intent;
        this.activity = activity;
        packageManager = this.activity.getPackageManager();
        this.requestCode = requestCode;
        // Flag 0 applies no match filtering; the list order comes from the PackageManager.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(this.intent, 0);
        // With exactly one match, the component is set and no dialog is built, so showDialog
        // starts that activity directly; zero or two or more matches fall through to the chooser,
        // which for zero shows an empty list.
        if (resolveInfoList.size() == 1) {
            ResolveInfo resolveInfo = resolveInfoList.get(0);
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            this.intent.addCategory(Intent.CATEGORY_LAUNCHER);
            this.intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
            return;
        }
        setupListDialog();
        chooserAdapter = new ChooserListAdapter(this.activity, packageManager, resolveInfoList);
        listView.setAdapter(chooserAdapter);
        // Picking a row pins the intent to that activity, launches it with or without a result
        // request depending on requestCode, and closes the chooser.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ResolveInfo resolveInfo1 = (ResolveInfo) chooserAdapter.getItem(position);
            ActivityInfo activity1 = resolveInfo1.activityInfo;
            OptionsDialog.this.intent.addCategory(Intent.CATEGORY_LAUNCHER);
            OptionsDialog.this.intent.setComponent(new ComponentName(activity1.applicationInfo.packageName, activity1.name));
            if (requestCode != 0) {
                activity.startActivityForResult(OptionsDialog.this.intent, requestCode);
            } else {
                activity.startActivity(OptionsDialog.this.intent);
            }
            dialog.cancel();
        });
    }

    /**
     * Places the callback row after the resolved apps.
     */
    public OptionsDialog(final Activity activity, int requestCode, Intent intent, TriggerCallback callback, ResolveInfo defaultApp) {
        this(activity, requestCode, intent, callback, defaultApp, false);
    }

    /**
     * Chooser that adds one extra row, defaultApp, which runs the callback instead of launching an
     * activity; the flag puts that row first or last.
     */
    public OptionsDialog(final Activity activity, int requestCode, Intent intent, TriggerCallback callback, ResolveInfo defaultApp, boolean callbackAsFirstItem) {
        this.intent = intent;
        this.activity = activity;
        packageManager = this.activity.getPackageManager();
        setupListDialog();
        // The returned list is changed in place, so its size here already counts the extra row
        // when the click lambda reads it.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(this.intent, 0);
        if (callbackAsFirstItem) {
            resolveInfoList.add(0, defaultApp);
        } else {
            resolveInfoList.add(defaultApp);
        }
        chooserAdapter = new ChooserListAdapter(this.activity, packageManager, resolveInfoList);
        listView.setAdapter(chooserAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            try {
                // the callback entry is either the first or the last row
                if (callbackAsFirstItem ? position != 0 : position < resolveInfoList.size() - 1) {
                    final ResolveInfo resolveInfo = (ResolveInfo) chooserAdapter.getItem(position);
                    final ActivityInfo activity1 = resolveInfo.activityInfo;
                    OptionsDialog.this.intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    OptionsDialog.this.intent.setComponent(new ComponentName(activity1.applicationInfo.packageName, activity1.name));
                    // This path always requests a result, even when requestCode is 0.
                    activity.startActivityForResult(OptionsDialog.this.intent, requestCode);
                } else {
                    // Exceptions from the launch or the callback are swallowed without logging;
                    // finally still closes the dialog.
                    callback.trigger();
                }
            } catch (Exception ex) {
            } finally {
                dialog.cancel();
            }
        });
    }

    /**
     * Request code 0 makes every launch a plain startActivity.
     */
    public OptionsDialog(final Activity activity, Intent intent) {
        this(activity, 0, intent);
    }

    /**
     * Text-entry dialog with an empty field; the boolean switches the field to password input, and
     * the listeners receive only the clicked view.
     */
    public OptionsDialog(final Activity activity, String titleTextView, final View.OnClickListener ton, final View.OnClickListener fton, boolean tall) {
        this.activity = activity;
        setupEditDialog(tall, titleTextView, "", v -> {
            try {
                if (ton != null) {
                    try {
                        ton.onClick(v);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                cancelDialog();
            }
        }, v -> {
            try {
                if (fton != null) {
                    try {
                        fton.onClick(v);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                cancelDialog();
            }
        });
    }

    /**
     * Text-entry dialog whose OK button passes the field's current text to textCallback, read
     * through getEditText so a missing field gives an empty string.
     */
    public OptionsDialog(final Activity activity, String titleText, String presetText, final TextCallback textCallback, final View.OnClickListener fton, boolean tall) {
        this.activity = activity;
        setupEditDialog(tall, titleText, presetText, v -> {
            try {
                if (textCallback != null) {
                    try {
                        textCallback.onText(getEditText());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                cancelDialog();
            }
        }, v -> {
            try {
                if (fton != null) {
                    try {
                        fton.onClick(v);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                cancelDialog();
            }
        });
    }

    /**
     * Group card: title, body and picture on top, with one row for each entry of groupUser; any
     * row goes to the same listener.
     */
    public OptionsDialog(final Activity activity, String title, String body, String[] groupUser, Bitmap imageBitmap, final View.OnClickListener onClickListener) {
        this.activity = activity;
        setupGroupDialog(title, body, imageBitmap);
        OptionListAdapter optionListAdapter = new OptionListAdapter(this.activity, groupUser, v -> {
            try {
                if (onClickListener != null) {
                    try {
                        onClickListener.onClick(v);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                cancelDialog();
            }
        });
        listView.setAdapter(optionListAdapter);
    }

    /**
     * Chooser over a caller-supplied list of ResolveInfos; the click is forwarded with its
     * position so the caller picks the entry, and this does not set the packageManager field.
     */
    public OptionsDialog(final Activity activityN, List<ResolveInfo> resolveInfoCollection, PackageManager packageManager, final AdapterView.OnItemClickListener onItemClickListener) {
        activity = activityN;
        setupListDialog();
        ChooserListAdapter adapter = new ChooserListAdapter(activityN, packageManager, resolveInfoCollection);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            try {
                if (onItemClickListener != null) {
                    try {
                        onItemClickListener.onItemClick(parent, view, position, id);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                cancelDialog();
            }
        });
    }

    /**
     * Plain option list with no title; every row uses the same listener and closes the dialog.
     */
    public OptionsDialog(final Activity activity, String[] trigger1ButtonText, final View.OnClickListener firstOnClickListener) {
        this.activity = activity;
        setupListDialog();
        OptionListAdapter optionListAdapter = new OptionListAdapter(this.activity, trigger1ButtonText, v -> {
            try {
                if (firstOnClickListener != null) {
                    try {
                        firstOnClickListener.onClick(v);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                cancelDialog();
            }
        });
        listView.setAdapter(optionListAdapter);
    }

    /**
     * The single listener is passed as the first-button listener, so it runs on OK, and Cancel
     * only closes the dialog.
     */
    public OptionsDialog(final Activity activity, String titleText, String mText, final View.OnClickListener fton) {
        this(activity, titleText, mText, activity.getString(R.string.btn_ok), activity.getString(R.string.btn_cancel), fton, null);
    }

    /**
     * Two-button question with the app's OK and Cancel labels.
     */
    public OptionsDialog(final Activity activity, String titleText, String mText, final View.OnClickListener ton, final View.OnClickListener fton) {
        this(activity, titleText, mText, activity.getString(R.string.btn_ok), activity.getString(R.string.btn_cancel), ton, fton);
    }

    /**
     * One-button message whose button only closes the dialog.
     */
    public OptionsDialog(final Activity activity, String titleText, String mText, String t1) {
        this.activity = activity;
        setupOkDialog(titleText, mText, t1, v -> cancelDialog());
    }

    /**
     * The listener is attached without a wrapper, so the dialog stays open unless the listener
     * closes it.
     */
    public OptionsDialog(final Activity activity, String titleText, String mText, String t1, final View.OnClickListener ton) {
        this.activity = activity;
        setupOkDialog(titleText, mText, t1, ton);
    }

    /**
     * The given listener goes to the first button (t1); the second button only closes the dialog.
     */
    public OptionsDialog(final Activity activity, String titleText, String mText, String t1, String t2, final View.OnClickListener fton) {
        this(activity, titleText, mText, t1, t2, fton, null);
    }

    /**
     * Two-button question with custom labels; both buttons close the dialog after running their
     * listener.
     */
    public OptionsDialog(final Activity activity, String titleText, String mText, String t1, String t2, final View.OnClickListener ton, final View.OnClickListener fton) {
        this.activity = activity;
        setupQuestionDialog(titleText, mText, t1, t2, v -> {
            try {
                if (ton != null) {
                    try {
                        ton.onClick(v);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                cancelDialog();
            }
        }, v -> {
            try {
                if (fton != null) {
                    try {
                        fton.onClick(v);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                cancelDialog();
            }
        });
    }

    /**
     * Three-button question; when tton is null, null is passed on and setupThreeAnswerDialog hides
     * the middle button.
     */
    public OptionsDialog(final Activity activity, String titleText, String mText, String t1, String t2, String t3, final View.OnClickListener ton, final View.OnClickListener fton, final View.OnClickListener tton) {
        this.activity = activity;
        setupThreeAnswerDialog(titleText, mText, t1, t2, t3, v -> {
            try {
                if (ton != null) {
                    try {
                        ton.onClick(v);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                cancelDialog();
            }
        }, v -> {
            try {
                if (fton != null) {
                    try {
                        fton.onClick(v);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                cancelDialog();
            }
        }, tton == null ? null : v -> {
            try {
                if (tton != null) {
                    try {
                        tton.onClick(v);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                cancelDialog();
            }
        });
    }

    /**
     * Fills the group layout, using the default avatar drawable when no bitmap is given; every
     * picture passes through BitmapHelper.formatAvatar.
     */
    private void setupGroupDialog(String contactName, String statustext, Bitmap imageBitmap) {
        dialog = this.createDialog();
        dialog.setContentView(R.layout.dialog_layout_group);
        ((TextView) dialog.findViewById(R.id.dialog_text_name)).setText(contactName);
        ((TextView) dialog.findViewById(R.id.dialog_text_name_statustext)).setText(statustext);
        if (imageBitmap == null) {
            imageBitmap = Mb.getBitmap(R.drawable.dialog_layout_image_avatar);
        }
        ((ImageView) dialog.findViewById(R.id.dialog_image_chatphoto)).setImageBitmap(BitmapHelper.formatAvatar(imageBitmap));
        listView = (ListView) dialog.findViewById(R.id.custom_dialog_listview);
    }

    /**
     * The OK button is cast to TextView only to set its label; the listener is attached as given.
     */
    private void setupOkDialog(String titleText, String mText, String t1, final View.OnClickListener ton) {
        dialog = createDialog();
        dialog.setContentView(R.layout.dialog_layout_question_ok);
        ((TextView) dialog.findViewById(R.id.dialog_layout_edit_btn_ok)).setText(t1);
        ((TextView) dialog.findViewById(R.id.dialog_layout_edit_text_title)).setText(titleText);
        ((TextView) dialog.findViewById(R.id.dialog_layout_edit_text_message)).setText(mText);
        dialog.findViewById(R.id.dialog_layout_edit_btn_ok).setOnClickListener(ton);
    }

    /**
     * Labels and listeners are set on the same two button ids that the edit and three-answer
     * layouts use.
     */
    private void setupQuestionDialog(String title, String body, String t1, String t2, final View.OnClickListener ton, final View.OnClickListener fton) {
        dialog = createDialog();
        dialog.setContentView(R.layout.dialog_layout_question);
        ((TextView) dialog.findViewById(R.id.dialog_layout_edit_text_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_layout_edit_text_message)).setText(body);
        dialog.findViewById(R.id.dialog_layout_edit_btn_ok).setOnClickListener(ton);
        dialog.findViewById(R.id.dialog_layout_edit_btn_cancel).setOnClickListener(fton);
        ((TextView) dialog.findViewById(R.id.dialog_layout_edit_btn_ok)).setText(t1);
        ((TextView) dialog.findViewById(R.id.dialog_layout_edit_btn_cancel)).setText(t2);
    }

    /**
     * A missing third listener makes the middle button INVISIBLE, which keeps its space in the
     * layout rather than removing it.
     */
    private void setupThreeAnswerDialog(String titleText, String mText, String t1, String t2, String t3, final View.OnClickListener ton, final View.OnClickListener fton, final View.OnClickListener tton) {
        dialog = createDialog();
        dialog.setContentView(R.layout.dialog_layout_question_three_answer);
        ((TextView) dialog.findViewById(R.id.dialog_layout_edit_text_title)).setText(titleText);
        ((TextView) dialog.findViewById(R.id.dialog_layout_edit_text_message)).setText(mText);
        ((TextView) dialog.findViewById(R.id.dialog_layout_edit_btn_ok)).setText(t1);
        ((TextView) dialog.findViewById(R.id.dialog_layout_edit_btn_cancel)).setText(t2);
        ((TextView) dialog.findViewById(R.id.dialog_layout_edit_btn_mid)).setText(t3);
        dialog.findViewById(R.id.dialog_layout_edit_btn_ok).setOnClickListener(ton);
        dialog.findViewById(R.id.dialog_layout_edit_btn_cancel).setOnClickListener(fton);
        if (tton == null) {
            dialog.findViewById(R.id.dialog_layout_edit_btn_mid).setVisibility(View.INVISIBLE);
        } else {
            dialog.findViewById(R.id.dialog_layout_edit_btn_mid).setOnClickListener(tton);
        }
    }

    /**
     * Both buttons are optional in the user layout, so each is wired only when findViewById finds
     * it.
     */
    private void setupUserDialog(String contactName, String statustext, Bitmap imageBitmap, View.OnClickListener onClickListener1, View.OnClickListener onClickListener2) {
        dialog = createDialog();
        dialog.setContentView(R.layout.dialog_layout_user);
        ((TextView) dialog.findViewById(R.id.dialog_text_name)).setText(contactName);
        ((TextView) dialog.findViewById(R.id.dialog_text_name_statustext)).setText(statustext);
        Button chatButton = (Button) dialog.findViewById(R.id.dialog_standart_call_button);
        Button msgButton = (Button) dialog.findViewById(R.id.dialog_standart_message_button);
        if (chatButton != null) {
            chatButton.setOnClickListener(onClickListener1);
            // Handles the press by hand: the button's bounds in its parent are stored on
            // ACTION_DOWN, it shows as pressed during down and move, and on ACTION_UP it clicks
            // only if the release point still lies inside those stored bounds.
            chatButton.setOnTouchListener(new View.OnTouchListener() {
                private Rect rect;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event == null) {
                        return false;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    }
                    v.setPressed(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE);
                    // Event x and y are relative to the view, so left and top are added to compare
                    // with parent-space bounds; with bounds 100,50 to 300,150, a release at 40,20
                    // maps to 140,70 and fires the click.
                    return event.getAction() == MotionEvent.ACTION_UP && rect != null && rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()) && v.performClick();
                }
            });
        }
        if (msgButton != null) {
            msgButton.setOnClickListener(onClickListener2);
            // Same press handling as the first button, applied to the second.
            msgButton.setOnTouchListener(new View.OnTouchListener() {
                private Rect rect;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event == null) {
                        return false;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    }
                    v.setPressed(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE);
                    return event.getAction() == MotionEvent.ACTION_UP && rect != null && rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()) && v.performClick();
                }
            });
        }
        if (imageBitmap == null) {
            imageBitmap = Mb.getBitmap(R.drawable.dialog_layout_image_avatar);
        }
        ((ImageView) dialog.findViewById(R.id.dialog_image_chatphoto)).setImageBitmap(BitmapHelper.formatAvatar(imageBitmap));
        listView = (ListView) dialog.findViewById(R.id.custom_dialog_listview);
    }

    private void setupEditDialog(boolean tall, String titleText, String editText, final View.OnClickListener ton, final View.OnClickListener fton) {
        dialog = createDialog();
        dialog.setContentView(R.layout.dialog_layout_edit);
        // ADJUST_RESIZE lets the soft keyboard shrink the dialog window instead of covering the
        // buttons.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.editText = (EditText) dialog.findViewById(R.id.dialog_layout_edit_text_edit);
        this.editText.setText(editText);
        // The boolean only adds the password variation to the field's input type.
        if (tall) {
            this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        ((TextView) dialog.findViewById(R.id.dialog_layout_edit_text_title)).setText(titleText);
        dialog.findViewById(R.id.dialog_layout_edit_btn_ok).setOnClickListener(ton);
        dialog.findViewById(R.id.dialog_layout_edit_btn_cancel).setOnClickListener(fton);
    }

    /**
     * Shared by the chooser and option-list constructors; it supplies the dialog and listView that
     * they fill afterwards.
     */
    private void setupListDialog() {
        dialog = this.createDialog();
        dialog.setContentView(R.layout.dialog_layout_list);
        listView = (ListView) dialog.findViewById(R.id.dialog_layout_list_listview);
    }

    /**
     * Every setup method builds its dialog here; the no-title feature is requested before any
     * setContentView, because Android rejects window features once content is set.
     */
    private Dialog createDialog() {
        // MyDialog adds the dismiss-on-outside-release behaviour on top of the translucent theme.
        Dialog dialog = new MyDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Called by every listener wrapper, so one click both runs the caller's code and closes the
     * dialog.
     */
    public void cancelDialog() {
        dialog.cancel();
    }

    /**
     * Returns an empty string when there is no edit field or reading it fails.
     */
    private String getEditText() {
        String edit = "";
        try {
            if (editText != null) {
                edit = editText.getText().toString();
            }
        } catch (Exception ex) {
        }
        return edit;
    }

    /**
     * The flag only adds a 0.5 dim and a blur behind the window; the keyboard is forced whenever
     * an edit field exists, whatever the flag says.
     */
    public void showDialog(boolean alsoKeyboard) {
        try {
            if (dialog != null) {
                dialog.show();
                if (alsoKeyboard) {
                    Window window = dialog.getWindow();
                    if (window != null) {
                        WindowManager.LayoutParams wlp = window.getAttributes();
                        wlp.dimAmount = 0.5f;
                        window.setAttributes(wlp);
                        window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    }
                }
            } else if (intent != null) {
                if (requestCode != 0) {
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivity(intent);
                }
            }
        } catch (Exception ex) {
        }
        try {
            // Focus is requested first so the forced soft input goes to the field.
            if (editText != null) {
                editText.requestFocus();
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } catch (Exception ex) {
                    AppLog.error("show", "showSoftInput", ex);
                }
            }
        } catch (Exception ex) {
            AppLog.error("show", "editEntry", ex);
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Shows the dialog with the dimmed, blurred background.
     */
    public void show() {
        showDialog(true);
    }

    /**
     * Waiting message built on a plain Dialog, so it lacks MyDialog's outside-release dismissal
     * and has no buttons; activity stays unset, which showDialog only reads when an edit field or
     * intent exists.
     */
    public OptionsDialog(Context activity, String titleText, String mText) {
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_layout_waiting_message);
        ((TextView) dialog.findViewById(R.id.dialog_layout_waiting_message_text_title)).setText(titleText);
        ((TextView) dialog.findViewById(R.id.dialog_layout_waiting_message_text_message)).setText(mText);
    }

    /**
     * Dialog subclass that closes itself when a touch ends outside the main layout.
     */
    private class MyDialog extends Dialog {
        private MyDialog(Context context, int theme) {
            super(context, theme);
        }

        private MyDialog(Context context) {
            super(context);
        }

        protected MyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        // dismisses the dialog when a touch ends outside the main layout, widened by a 20 density-unit margin
        @Override
        public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
            // The event is dispatched first so the dialog's own views still handle it; their
            // result is returned in every case.
            final boolean ret = super.dispatchTouchEvent(ev);
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                Rect dialogBounds = new Rect();
                View mainLayout = findViewById(R.id.dialog_layout_main);
                if (mainLayout != null) {
                    mainLayout.getHitRect(dialogBounds);
                } else {
                    return ret;
                }
                // An edge sum of zero, as in the all-zero rect of an unmeasured view, skips the
                // dismissal check.
                if (dialogBounds.top + dialogBounds.bottom + dialogBounds.right + dialogBounds.left == 0) {
                    return ret;
                }
                // Each axis grows by 20 times the density in whichever order its edges lie; at
                // density 2, top 100 and bottom 500 become 60 and 540.
                if (dialogBounds.top > dialogBounds.bottom) {
                    dialogBounds.top += 20 * MainBasicActivityClass.getDensity();
                    dialogBounds.bottom -= 20 * MainBasicActivityClass.getDensity();
                } else {
                    dialogBounds.top -= 20 * MainBasicActivityClass.getDensity();
                    dialogBounds.bottom += 20 * MainBasicActivityClass.getDensity();
                }
                if (dialogBounds.right > dialogBounds.left) {
                    dialogBounds.right += 20 * MainBasicActivityClass.getDensity();
                    dialogBounds.left -= 20 * MainBasicActivityClass.getDensity();
                } else {
                    dialogBounds.right -= 20 * MainBasicActivityClass.getDensity();
                    dialogBounds.left += 20 * MainBasicActivityClass.getDensity();
                }
                boolean dismiss = false;
                // The dialog is dismissed when x is not strictly between left and right in either
                // edge order, or y is not strictly between top and bottom.
                if (!(dialogBounds.right > ev.getX() && ev.getX() > dialogBounds.left)
                    && !(dialogBounds.right < ev.getX() && ev.getX() < dialogBounds.left)) {
                    dismiss = true;
                }
                if (!(dialogBounds.top > ev.getY() && ev.getY() > dialogBounds.bottom)
                    && !(dialogBounds.top < ev.getY() && ev.getY() < dialogBounds.bottom)) {
                    dismiss = true;
                }
                if (dismiss) {
                    // dismiss rather than cancel, so no cancel listener runs on this path.
                    dismiss();
                }
            }
            return ret;
        }
    }
}
