package de.cytelin.secom;

import android.os.Bundle;

import de.syvolio.database.ChatDatabase;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.messaging.impl.UnknownMucException;
import de.cytelin.secom.smiley.SmileyKeyboard;
import de.cytelin.secom.wrapper.cp2psl.IChat;

/**
 * The screen of one chat, opened with the int extra "ChatUser" (a user id) or "Muc" (a group or
 * broadcast id). Only one instance is live at a time; the open-chat methods finish the previous
 * one first.
 */
public class ChatActivity extends ChatMucCallActivityClass {

    private static ChatActivity instance = null;

    /**
     * The user, group or broadcast shown here; null until onCreate has loaded it.
     */
    private IChat chat = null;
    /**
     * Emoji and attachment keyboard of the chat screen; null while the screen has none.
     */
    private SmileyKeyboard smileyKeyboard = null;

    /**
     * @return the live chat screen, or null when none is open
     */
    public static ChatActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // "Muc" is read first; an absent key reads as 0.
        Bundle extras = getIntent().getExtras();
        int mucId = extras != null ? extras.getInt("Muc") : 0;
        int userId = extras != null ? extras.getInt("ChatUser") : 0;
        ChatDatabase database = getDatabase(getApplicationContext());
        try {
            if (database != null) {
                if (mucId != 0) {
                    chat = database.getMessageTable().getMuc(mucId);
                } else if (userId != 0) {
                    chat = database.getUserTable().getUserById(userId);
                }
            }
        } catch (UnknownMucException e) {
            AppLog.error("ChatActivity", "getMuc " + mucId, e);
        }
        // Without a chat there is nothing to show.
        if (chat == null) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A newer chat screen may already have replaced this one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public IChat getChatObject() {
        return chat;
    }

    public boolean isMucChat() {
        return chat != null && chat.isMuc();
    }

    /**
     * @return the id of the chat shown, 0 when none is loaded
     */
    public int getActiveChatId() {
        return chat != null ? chat.getId() : 0;
    }

    /**
     * Ids are unique only within users or groups; this answers for a user chat.
     */
    public boolean isCurrentChat(int userId) {
        return chat != null && !chat.isMuc() && chat.getId() == userId;
    }

    public SmileyKeyboard getSmileyKeyboard() {
        return smileyKeyboard;
    }

    /**
     * Brings back the keyboard's default content, after a group call has ended.
     */
    public void showKeyboard() {
        if (smileyKeyboard != null) {
            smileyKeyboard.showDefaultContent();
        }
    }

    // The callbacks below are the buttons of the chat screen's keyboard (SmileyKeyboard): the
    // call button, then the attachment buttons named in each comment.

    @Override
    public void refresh() {
        // call button
    }

    @Override
    public void onAttach() {
        // camera picture
    }

    @Override
    public void onHide() {
        // picture from the gallery
    }

    @Override
    public void onEmojiPicked() {
        // contact
    }

    @Override
    public void onSearch() {
        // location
    }

    @Override
    public void onClose() {
        // voice message
    }

    @Override
    public void onBackspace() {
        // video capture
    }

    @Override
    public void onOpen() {
        // video from the gallery
    }

    @Override
    public void onShow() {
        // file
    }

    @Override
    public void onClear() {
        // self-destruct timer
    }
}
