package de.cytelin.secom;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.syvolio.R;
import de.syvolio.util.IdGenerator;
import de.syvolio.misc.OptionsDialog;
import de.syvolio.callback.ListenerDispatch;
import de.syvolio.callback.BatchListener;
import de.cytelin.secom.adapter.ContactListAdapter;
import de.cytelin.secom.basics.AndroidUtils;
import de.cytelin.secom.basics.DelayedTextWatchTrigger;
import de.cytelin.secom.basics.FileLocation;
import de.cytelin.secom.basics.Files;
import de.cytelin.secom.basics.ImageUtils;
import de.cytelin.secom.basics.NotificationHelper;
import de.cytelin.secom.billing.BillingHelper;
import de.cytelin.secom.database.MucDatabase;
import de.cytelin.secom.messaging.impl.UnknownMucException;
import de.cytelin.secom.wrapper.cp2psl.Group;
import de.cytelin.secom.wrapper.cp2psl.IMultiChat;
import de.cytelin.secom.wrapper.cp2psl.IUser;
import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;

import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * An activity for creating and editing group chats and broadcast channels
 */
public class CreateMucActivity extends MainActivityClass {

    public static final String MUC_ID_EXTRA = "MucId";
    public static final String BROADCAST_EXTRA = "Broadcast";
    public static final String SECOND_ADMIN_EXTRA = "SecondAdmin";

    private EditText titleText;
    private EditText descriptionText;
    private ListView userListView;
    private ListView adminListView;
    private EditText userSearchText;
    private EditText adminSearchText;
    private ContactListAdapter userAdapter;
    private ContactListAdapter adminAdapter;
    private DelayedTextWatchTrigger searchTrigger;
    private List<Integer> adminIds;
    private ImageView avatarImage;
    private Uri avatarUri = null;

    /**
     * Which mode should the activity be used in
     */
    private enum CreateMucMode {
        /**
         * No mode has been chosen yet
         */
        empty(false),
        /**
         * Asking for the name of new group
         */
        createGroup1(false),
        /**
         * Asking for the name of the new broadcast channel
         */
        createBroadcast1(false),
        /**
         * Asking for members of the new group
         */
        createGroup2(false),
        /**
         * Asking for members of the new broadcast channel
         */
        createBroadcast2(false),
        /**
         * Asking for admins of the new group
         */
        createGroup3(false),
        /**
         * Ask for new members of the chosen group
         */
        editGroup(true),
        /**
         * Ask for an new admin to add to the chosen group
         */
        editAdmin(true),
        /**
         * Ask for new members of the chosen broadcast channel
         */
        editBroadcast(true);

        private final boolean editable;

        private CreateMucMode(boolean isEditMode) {
            this.editable = isEditMode;
        }

        /**
         * Determine whether this mode is intended to edit groups or create new ones
         * @return true, if an existing group is edited
         */
        public boolean isEditMode() {
            return editable;
        }
    }

    /**
     * The group chat to be edited - if applicable
     */
    private IMultiChat multiChat;
    /**
     * Which mode should the activity be used in
     */
    private CreateMucMode mode = CreateMucMode.empty;

    /**
     * The group has been confirmed by the user, create it now
     * @param dialog dialog that sent the callback
     * @param which button that was pressed
     */
    private void onCreateGroupConfirmed(DialogInterface dialog, int which) {
        // Stays null unless isRooted() is true. Then the first selected admin is taken.
        // CreateMuc refuses that path while no admin is selected, so next() has an element here.
        IUser admins = null;
        if (SeComApplication.isRooted()) {
            admins = adminAdapter.getSelectedUsers().entrySet().iterator().next().getValue();
        }
        // Trims the title and collapses each run of spaces and newlines into one space, so "
        // My\n\n group " becomes "My group". Tabs are kept. The broadcast path applies the same
        // rule.
        String title = titleText.getText().toString().trim().replaceAll("[ \n]+", " ");
        String description = descriptionText.getText().toString();
        // With no avatar an empty path is passed, while the broadcast path stores null instead.
        Group.SendGroupInvite(title, description, avatarUri == null ? "" : avatarUri.getPath(), userAdapter.getSelectedUsers(), admins);
        // Reached only after the confirmation dialog, so the group is sent and the activity closes
        // in one step.
        finish();
    }

    /**
     * A user has entered a text into the search field - filter available admin members
     * @param text search term to filter by
     */
    private void filterNewAdmins(String text) {
        adminAdapter.updateCursor(getDatabase(getApplicationContext()).searchUsersByIds(adminIds, text));
    }

    /**
     * A user has entered a text into the search field - filter available members
     * @param text search term to filter by
     */
    private void filterEditGroupUsers(String text) {
        userAdapter.updateCursor(getDatabase(getApplicationContext()).searchUsersNotInChat(multiChat, text));
    }

    /**
     * A user has entered a text into the search field - filter available members
     * @param text search term to filter by
     */
    private void filterAllUsers(String text) {
        userAdapter.updateCursor(getDatabase(getApplicationContext()).searchUsers(text));
    }

    /**
     * A user has selected an option to set or change the avatar
     *
     * @param that    Activity that starts the file selection
     * @param dialog  A Dialog that this option was selected in
     * @param which   Index of the selected option
     */
    private void onAvatarOptionChosen(Activity that, DialogInterface dialog, int which) {

        // which is the index into the activity_user_detail_context_image array: 0 takes a photo, 1
        // picks a file, and any other index does nothing.
        switch (which) {
            case 0:
                // Capture starts only from onUpdated, after the permission request answers.
                // avatarUri is set here because the handler for request code 200 reads it rather
                // than the returned intent.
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
                    public void onUpdated(String[] permissions, boolean flag) {
                        avatarUri = AndroidUtils.launchImageCapture(CreateMucActivity.this, FileLocation.FileType.PROFILPIC,
                                "", "jpg");
                    }
                });
                break;

            case 1:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 201 must match the file-pick branch in onActivityResult.
                OptionsDialog selectFile = new OptionsDialog(
                        that, 201, intent);
                selectFile.show();
                break;
        }
    }

    /**
     * Display a warning that the avatar image you selected can't be opened
     */
    private void showAvatarFileError() {

        new OptionsDialog(this, getString(R.string.message_status_invalid),
                getString(R.string.message_file_not_found),
                getString(R.string.btn_ok))
                .show();
    }

    /**
     * A user has entered a text into the search field - filter available admins
     * @param text search term to filter by
     */
    private void filterExistingAdmins(String text) {
        adminAdapter.updateCursor(getDatabase(getApplicationContext()).searchUsersByIds(adminIds, text));
    }

    /**
     * Move on to the next step of the creation workflow
     */
    private void advanceMode() {
        // Edit modes never change. createGroup3, createBroadcast2 and empty also stay as they are.
        // When isRooted() is false, createGroup1 jumps straight to createGroup3, skipping
        // createGroup2.
        if (!mode.isEditMode()) {
            switch (mode) {
                case createGroup1:
                    if (SeComApplication.isRooted()) {
                        mode = CreateMucMode.createGroup2;
                    } else {
                        mode = CreateMucMode.createGroup3;
                    }
                    break;
                case createGroup2:
                    mode = CreateMucMode.createGroup3;
                    break;
                case createBroadcast1:
                    mode = CreateMucMode.createBroadcast2;
                    break;
            }
        }
    }

    // methods invoked directly from UI

    /**
     * Store the chosen members/admins as new group or broadcast channel, or add them to the edited one
     * @param v clicked button
     */
    public void CreateMuc(View v) {
        String title;
        String description;
        String id;
        int mucId;
        // On the rooted createGroup3 path at least one admin must be selected;
        // onCreateGroupConfirmed relies on this.
        if (SeComApplication.isRooted() && mode == CreateMucMode.createGroup3 && adminAdapter.getSelectedUsers().size() == 0) {
            showLongToast(getString(R.string.activity_create_muc_admin_toast));
        } else {
            switch (mode) {
                case createGroup3:
                    // Group creation waits for the user's confirmation. The return keeps finish()
                    // from closing the activity before the dialog is answered.
                    new OptionsDialog(this, getString(R.string.action_create_muc),
                            getString(R.string.activity_create_muc_warning_shared_numbers),
                            this::onCreateGroupConfirmed).show();
                    return;
                case createBroadcast2:
                    MucDatabase mucDatabase = getDatabase(getApplicationContext()).getMucTable();
                    // A broadcast channel is only written to the local MucDatabase; no Group
                    // message is sent. The row id from addBroadcast links the members to it.
                    id = IdGenerator.generate(32);
                    title = titleText.getText().toString().trim().replaceAll("[ \n]+", " ");
                    description = descriptionText.getText().toString();
                    mucId = mucDatabase.addBroadcast(id, title, description, avatarUri==null?null:avatarUri.getPath());
                    Iterator<Entry<Integer, IUser>> iter = userAdapter.getSelectedUsers().entrySet().iterator();
                    while (iter.hasNext()) {
                        Entry<Integer, IUser> entry = iter.next();
                        getDatabase(getApplicationContext()).getMucTable().addMember(mucId, entry.getValue());
                    }
                    // Refreshed after the new channel and its members are stored.
                    NotificationHelper.sendRefreshBroadcast();
                    break;
                case editGroup:
                    // A broadcast chat in editGroup mode returns without finishing, so the
                    // activity stays open. editBroadcast does the same for a non-broadcast chat.
                    if (!multiChat.isBroadcast()) {
                        Iterator<Entry<Integer, IUser>> iter2 = userAdapter.getSelectedUsers().entrySet().iterator();
                        while (iter2.hasNext()) {
                            Entry<Integer, IUser> entry = iter2.next();
                            Group.SendGroupAddMember(entry.getValue(), multiChat.getId());
                        }
                    } else {
                        return;
                    }
                    break;
                case editAdmin:
                    Iterator<Entry<Integer, IUser>> iter3 = adminAdapter.getSelectedUsers().entrySet().iterator();
                    while (iter3.hasNext()) {
                        Entry<Integer, IUser> entry = iter3.next();
                        Group.SendGroupAddAdmin(entry.getValue(), multiChat.getId());
                    }
                    break;
                case editBroadcast:
                    if (multiChat.isBroadcast()) {
                        Iterator<Entry<Integer, IUser>> iter4 = userAdapter.getSelectedUsers().entrySet().iterator();
                        while (iter4.hasNext()) {
                            Entry<Integer, IUser> entry = iter4.next();
                            getDatabase(getApplicationContext()).getMucTable().addMember(multiChat.getId(), entry.getValue());
                        }
                    } else {
                        return;
                    }
                    break;
                // Covers empty, createGroup1, createGroup2 and createBroadcast1: nothing is stored
                // and the activity stays open.
                default:
                    return;
            }
            finish();
        }
    }

    /**
     * The user has chosen the members - display a select list of admin candidates taken from
     * that selection, or create the chat
     * @param v clicked button
     */
    public void SelectAdmin(View v) {
        // GROUPSIZE is the limit unless the mode is createBroadcast2, so editBroadcast is also
        // checked against GROUPSIZE.
        int maxValue = BillingHelper.getPremiumLimit(getApplicationContext(), ServerConnectionService.EPremiumFunctionValue.GROUPSIZE);

        int newMembers = userAdapter.getSelectedUsers().size();
        if (mode == CreateMucMode.createBroadcast2) {
            maxValue = BillingHelper.getPremiumLimit(getApplicationContext(), ServerConnectionService.EPremiumFunctionValue.BROADCASTSIZE);
        }
        // Existing members count toward the limit when editing. With a limit of 10, 3 new plus 8
        // existing makes 11, which is rejected.
        if (newMembers + (multiChat != null ? multiChat.getMemberCount() : 0) > maxValue) {
            showLongToast(MessageFormat.format(getString(R.string.activity_create_muc_max_groupsize), maxValue));
        } else if ((mode == CreateMucMode.createGroup2 || mode == CreateMucMode.createGroup3
                                || mode == CreateMucMode.createBroadcast2)
                                && userAdapter.getSelectedUsers().size() <= 1) {
            // at least two members have to be selected
        } else {
            if (mode != CreateMucMode.createBroadcast2) {
            	
            	// Advancing first lets the following check see createGroup3 instead of
            	// createGroup2.
            	advanceMode();
            	
            	// Without a rooted device, or in an edit mode, no admin list is shown and the chat
            	// is created or extended directly.
            	if (!SeComApplication.isRooted() || mode.isEditMode()) {
            		CreateMuc(v);
            		return;
            	}
                findViewById(R.id.activity_create_muc_layout_userlist).setVisibility(View.GONE);
                findViewById(R.id.activity_create_muc_layout_adminlist).setVisibility(View.VISIBLE);
                // Cleared so that repeated taps don't accumulate ids. Admin candidates are exactly
                // the keys of the selected members.
                adminIds.clear();
                HashMap<Integer, IUser> users = userAdapter.getSelectedUsers();
                try {
                    for (Entry<Integer, IUser> e : users.entrySet()) {
                        adminIds.add(e.getKey());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Replaces the search trigger of the member list, so typing now filters admin
                // candidates only.
                searchTrigger = new DelayedTextWatchTrigger(
                        this::filterNewAdmins,
                        adminSearchText, 500);

                adminAdapter = new ContactListAdapter(this, getDatabase(getApplicationContext()).getUsersByIds(adminIds),
                    true, true);
                // Single choice: exactly one admin is picked from the candidates.
                adminListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                adminListView.setAdapter(adminAdapter);
            } else {
            	CreateMuc(v);
            }
        }
    }

    /**
     * The user has entered a name/subject for the new group/broadcast channel.
     * Now list all potential members.
     *
     * @param v The button that was clicked
     */
    public void SelectUser(View v) {
        // The title check and the mode advance apply only when creating. onCreate calls this with
        // null in edit modes, after the mode is already set.
        if (!mode.isEditMode()) {
            titleText.setError(null);
            descriptionText.setError(null);

            if (TextUtils.isEmpty(titleText.getText().toString())) {
                titleText.setError(getString(R.string.activity_create_muc_error_field_required));
                titleText.requestFocus();
                return;
            }

            advanceMode();
        }

        findViewById(R.id.activity_create_muc_layout_create).setVisibility(View.GONE);
        findViewById(R.id.activity_create_muc_layout_userlist).setVisibility(View.VISIBLE);

        // Only editGroup lists contacts through queryMultiChatMembers; all other modes, editBroadcast
        // included, list all contacts.
        if (mode == CreateMucMode.editGroup) {
            searchTrigger = new DelayedTextWatchTrigger(
                this::filterEditGroupUsers,
                userSearchText, 500);

            userAdapter = new ContactListAdapter(this, getDatabase(getApplicationContext()).getUsersNotInChat(multiChat), true);
        } else {
            searchTrigger = new DelayedTextWatchTrigger(
                this::filterAllUsers,
                userSearchText, 500);

            userAdapter = new ContactListAdapter(this, getDatabase(getApplicationContext()).getAllUsers(), true);
        }

        // Several members can be selected at once.
        userListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        userListView.setAdapter(userAdapter);
    }

    /**
     * The user has clicked on the image button - select a new avatar image
     * @param v clicked button
     */
    public void changeAvatar(View v) {
        String[] myontextOptions = getResources().getStringArray(R.array.activity_user_detail_context_image);
        // Passes this activity along so file selection starts from it.
        OptionsDialog optionsDialog = new OptionsDialog(this, myontextOptions, (d, w) -> this.onAvatarOptionChosen(this, d, w));
        optionsDialog.show();
    }

    /**
     * Called from a subordinate activity - add the results to the state of this activity
     * @param requestCode request in response of which the child activity was called
     * @param resultCode sign of success or failure
     * @param data data object containing the results
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 is the camera capture. The photo is found through avatarUri, so data is not
        // checked here.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            Bundle bundle = new Bundle();
            bundle.putString("uriString", avatarUri.toString());
            Intent resize = new Intent(this, ResizeAvatarActivity.class);
            resize.putExtras(bundle);
            startActivityForResult(resize, 102);
        } else if (data != null && requestCode == 201 && resultCode == RESULT_OK) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("uriString", Files.getUriString(this, data));
                // avatarUri points at the new target before the resize has finished.
                avatarUri = Uri.fromFile(Files.createFile(getApplicationContext(), FileLocation.FileType.PROFILPIC, "", "jpg"));
                bundle.putString("uriTargetString", avatarUri.toString());
                Intent resize = new Intent(this, ResizeAvatarActivity.class);
                resize.putExtras(bundle);
                startActivityForResult(resize, 102);
            } catch (FileNotFoundException e) {
                // An unreadable picked file shows an error dialog and starts no resize.
                runOnUiThread(this::showAvatarFileError);
            }
        } else if (data != null && requestCode == 102 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            avatarUri = Uri.parse(bundle.getString("uriString"));
            avatarImage.setImageBitmap(ImageUtils.loadBitmap(avatarUri.getPath()));
        }
    }

    /**
     * Build the UI components in their initial state based on the bundles passed via intent
     * @param savedInstanceState saved state, passed on to the super class
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            avatarUri = savedInstanceState.getParcelable("avatarUri");
        }
        setContentView(R.layout.activity_create_muc);

        titleText = findViewById(R.id.activity_create_muc_text_titel);
        descriptionText = findViewById(R.id.activity_create_muc_text_description);
        userListView = findViewById(R.id.activity_create_muc_listview_userlist);
        adminListView = findViewById(R.id.activity_create_muc_listview_adminlist);
        avatarImage = findViewById(R.id.activity_create_muc_image_avatar);
        userSearchText = findViewById(R.id.activity_create_muc_text_search);
        adminSearchText = findViewById(R.id.activity_create_muc_text_search_admin);
        adminIds = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        // Default when there are no extras or an unknown chat: create a group.
        mode = CreateMucMode.createGroup1;
        multiChat = null;
        if (bundle != null) {
            if (bundle.containsKey(MUC_ID_EXTRA)) {
                try {

                    multiChat = getDatabase(getApplicationContext()).getMucTable().getMuc(bundle.getInt(MUC_ID_EXTRA));
                } catch(UnknownMucException ume) {
                    // An unknown id behaves like no id and falls back to a create mode.
                    multiChat = null;
                }
            }

            // A broadcast flag with no chat creates a channel, and with a chat adds members.
            // Without the flag, SECOND_ADMIN_EXTRA chooses between adding an admin and adding
            // members.
            if (bundle.getBoolean(BROADCAST_EXTRA, false)) {
                if (multiChat == null) {
                    mode = CreateMucMode.createBroadcast1;
                    TextView nameText = findViewById(R.id.activity_create_muc_actionbar_text_name);
                    nameText.setText(getString(R.string.action_create_broadcast));
                    avatarImage.setImageResource(2131230832);
                } else {
                    mode = CreateMucMode.editBroadcast;
                    // The mode must be set before SelectUser so it skips the title check and picks
                    // the member query.
                    SelectUser(null);
                    TextView nameText = findViewById(R.id.activity_create_muc_actionbar_text_name);
                    nameText.setText(getString(R.string.activity_chat_dialog_edit_add_member));
                }
            } else {
                if (multiChat == null) {
                    mode = CreateMucMode.createGroup1;
                } else if (bundle.getBoolean(SECOND_ADMIN_EXTRA, false)) {
                    mode = CreateMucMode.editAdmin;
                    findViewById(R.id.activity_create_muc_layout_create).setVisibility(View.GONE);
                    findViewById(R.id.activity_create_muc_layout_userlist).setVisibility(View.GONE);
                    findViewById(R.id.activity_create_muc_layout_adminlist).setVisibility(View.VISIBLE);
                    searchTrigger = new DelayedTextWatchTrigger(
                            this::filterExistingAdmins,
                            adminSearchText, 500);
                    // Admin candidates are the chat's current members, shown straight away without
                    // the member step.
                    adminAdapter = new ContactListAdapter(this,
                                getDatabase(getApplicationContext()).getMucTable().getMucUsers(multiChat.getId()),
                                true, true);
                    adminListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    adminListView.setAdapter(adminAdapter);
                    TextView nameText = findViewById(R.id.activity_create_muc_actionbar_text_name);
                    nameText.setText(getString(R.string.activity_chat_dialog_edit_add_admin));
                } else {
                    mode = CreateMucMode.editGroup;
                    SelectUser(null);
                    TextView nameText = findViewById(R.id.activity_create_muc_actionbar_text_name);
                    nameText.setText(getString(R.string.activity_chat_dialog_edit_add_member));
                }
            }
        }
    }

    /**
     * Release the search trigger and the list adapters
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("avatarUri", avatarUri);
    }

    @Override
    protected void onDestroy() {
        // The search trigger, then both adapters' cursors, are released before the superclass
        // tears down the activity.
        if (searchTrigger != null) {
            searchTrigger.detach();
        }
        if (userAdapter != null) {
            userAdapter.clearCursor();
        }
        if (adminAdapter != null) {
            adminAdapter.clearCursor();
        }
        super.onDestroy();
    }

    /**
     * Refresh the view of the new avatar unless the default image is shown
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A NumberFormatException from parsing the drawable's string form is caught and leaves
            // the image as it is.
            if (!Integer.valueOf(String.valueOf(avatarImage.getDrawable())).equals(2131230834)) {
                avatarImage.setImageBitmap(ImageUtils.loadBitmap(avatarUri.getPath()));
            }
        } catch (NumberFormatException nfe) {}
    }
}
