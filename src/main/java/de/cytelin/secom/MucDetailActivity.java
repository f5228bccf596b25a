/*
 * Shows the details of one group chat, loaded from the local database using the "MucId" intent
 * extra: name, description, own role, avatar and a member list with a header and a footer.
 * refreshChatView reloads the group every time it runs. On the first call it creates the
 * ContactListAdapter, which gets this activity as its Trigger; later calls from trigger, for
 * example after a rename, swap in a fresh member cursor. Leaving or deleting goes through an
 * OptionsDialog, then closes the open ChatActivity and this screen. The translucent avatar overlay
 * is hidden on the first scroll.
 */
package de.cytelin.secom;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.syvolio.R;
import de.syvolio.callback.Trigger;
import de.syvolio.misc.OptionsDialog;
import de.cytelin.secom.adapter.ContactListAdapter;
import de.cytelin.secom.wrapper.cp2psl.Group;
import de.cytelin.secom.wrapper.cp2psl.IMultiChat;

public class MucDetailActivity extends MainActivityClass implements Trigger, ListView.OnScrollListener {
    /**
     * Replaced with a fresh database copy on every refresh.
     */
    private IMultiChat chat;

    private TextView nameText;
    private TextView descriptionText;
    private TextView selfStatusText;
    private TextView memberCountText;
    private ImageView chatAvatar;
    private ImageView chatAvatarTrans;

    private ListView userList;
    private ContactListAdapter contactAdapter = null;
    /**
     * True until the first scroll-state change hides the translucent avatar.
     */
    private boolean overlayVisible = true;

    /**
     * Sends the leave request for this group and closes both the chat screen and this one.
     */
    private void leaveMuc(DialogInterface dialogInterface, int i) {
        Group.SendGroupLeave(chat.getId());
        if (ChatActivity.getInstance() != null) {
            ChatActivity.getInstance().finish();
        }
        finish();
    }

    /**
     * Removes the broadcast list from the local database only; this path sends no network message.
     */
    private void deleteMuc(DialogInterface dialogInterface, int i) {
        getDatabase(getApplicationContext()).getMucTable().deleteMuc(this.chat.getId());
        if (ChatActivity.getInstance() != null) {
            ChatActivity.getInstance().finish();
        }
        finish();
    }

    /**
     * Sends the new title, then re-reads the group through trigger.
     */
    private void changeTitle(String newTitle) {
        Group.SendGroupChangeTitel(newTitle, this.chat.getId());
        trigger();
    }

    private void refreshChatView(boolean initial) {
        Bundle bundle = getIntent().getExtras();
        int chatId;
        if (bundle != null) {
            // getInt returns 0 for a missing key; a failed lookup is turned into an exception so
            // that it reaches the same catch, which closes the screen.
            try {
                chatId = bundle.getInt("MucId");

                this.chat = getDatabase(getApplicationContext()).getMucTable().getMuc(chatId);
                if (this.chat == null) {
                    throw new NullPointerException();
                }
            } catch (Exception e) {
                // no Intent-Data set, problem with DB
                finish();
                return;
            }
        } else {
            // no Bundle
            finish();
            return;
        }

        nameText.setText(chat.getName());
        descriptionText.setText(chat.getDescription());
        selfStatusText.setText(chat.amAdmin() ? R.string.activity_muc_detail_self_status_admin : R.string.activity_muc_detail_self_status_member);

        // With no avatar and not a broadcast, both image views keep what the layout sets.
        if (chat.hasAvatar()) {
            chatAvatarTrans.setImageBitmap(chat.getAvatar());
            chatAvatar.setImageBitmap(chat.getAvatar());
        } else {
            if (chat.isBroadcast()) {
                chatAvatarTrans.setImageResource(R.drawable.group_broadcast_dark);
                chatAvatar.setImageResource(R.drawable.group_broadcast_dark);
            }
        }

        applyPaletteColors(chat.getAvatarOrNull(), findViewById(R.id.activity_muc_detail_actionbar), nameText, null, null);

        // The first call creates the adapter with this activity as its trigger target; later calls
        // reuse it and only replace the member cursor.
        if (initial) {
            contactAdapter = new ContactListAdapter(this, getDatabase(getApplicationContext()).getMucTable().getMucUsers(chat.getId()), false, chat.amAdmin(), chat, this);
            userList.setAdapter(contactAdapter);
        } else {
            if (contactAdapter != null) {
                contactAdapter.updateCursor(getDatabase(getApplicationContext()).getMucTable().getMucUsers(chat.getId()));
            }
        }
    }

    public void btnLeaveMuc(View view) {
        OptionsDialog optionsDialog;
        // Broadcast lists get a delete confirmation; other groups get a leave confirmation when
        // canLeaveGroup allows it, and otherwise an information dialog with only an OK button.
        if (chat.isBroadcast()) {
            optionsDialog = new OptionsDialog(this, getString(R.string.activity_muc_detail_delete_muc), getString(R.string.activity_muc_detail_delete_muc_message), (dialogInterface, i) -> deleteMuc(dialogInterface, i));

        } else {
            if (canLeaveGroup(chat)) {
                optionsDialog = new OptionsDialog(this, getString(R.string.activity_muc_detail_delete), getString(R.string.activity_muc_detail_delete_message), (dialogInterface, i) -> leaveMuc(dialogInterface, i));
            } else {
                optionsDialog = new OptionsDialog(this, getString(R.string.activity_muc_detail_delete_not_allowed), getString(R.string.activity_muc_detail_delete_not_allowed_message), getString(R.string.btn_ok));
            }
        }
        optionsDialog.show();
    }

    public void btnRenameMuc(View view) {
        // Only an admin of a non-broadcast group gets the rename dialog; for anyone else the
        // button does nothing.
        if (!chat.isBroadcast() && chat.amAdmin()) {
            new OptionsDialog(this, getString(R.string.activity_chat_dialog_edit_title_group), chat.getName(), newName -> changeTitle(newName), false).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muc_detail);
        userList = findViewById(R.id.activity_muc_detail_listview_userlist);

        LayoutInflater inflaterFooter =
                (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the list for layout params but not attached; passing false to
        // addFooterView makes the footer non-selectable.
        View footer = inflaterFooter.inflate(R.layout.activity_muc_detail_footer, userList, false);
        userList.addFooterView(footer, null, false);

        LayoutInflater inflaterHeader =
                (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflaterHeader.inflate(R.layout.activity_muc_detail_header, userList, false);
        userList.addHeaderView(header, null, false);

        userList.setOnScrollListener(this);

        nameText = findViewById(R.id.activity_muc_detail_actionbar_text_name);
        descriptionText = findViewById(R.id.activity_muc_detail_text_description);
        selfStatusText = findViewById(R.id.activity_muc_detail_text_self_status);
        chatAvatar = findViewById(R.id.activity_muc_detail_image_chatphoto);
        chatAvatarTrans = findViewById(R.id.activity_muc_detail_image_chatphoto_trans);

        memberCountText = findViewById(R.id.activity_muc_detail_text_group_member_count);

        refreshChatView(true);
        // The adapter count includes the header and footer, so both are subtracted; for example, 7
        // rows with one header and one footer give 5 members. The value is set only here and is
        // not recomputed on refresh.
        memberCountText.setText(String.valueOf(userList.getCount() - userList.getHeaderViewsCount() - userList.getFooterViewsCount()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contactAdapter != null) {
            // Releases the member cursor held by the adapter.
            contactAdapter.clearCursor();
            contactAdapter = null;
        }
    }

    @Override
    public void trigger() {
        // Trigger callback, used by the contact adapter and by changeTitle to reload the group and
        // its members.
        refreshChatView(false);
    }

    @Override
    public void showContextMenu(View view) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        try {
            // Hides the overlay once; the flag skips later lookups, and an exception also marks it
            // as hidden.
            if (overlayVisible) {
                findViewById(R.id.activity_muc_detail_image_chatphoto_trans).setVisibility(View.GONE);
                overlayVisible = false;
            }
        } catch (Exception e) {
            overlayVisible = false;
        }
    }
}
