/*
 * Shows the messages of one user, group or broadcast chat and sends text, voice, files, places and
 * contact cards through the Chat, Group or Broadcast sender that fits the chat. onCreate loads the
 * chat from the intent extras, builds the matching message adapter and the emoji keyboard, then
 * applies any shared or forwarded content. Between onResume and onPause a local broadcast receiver
 * rereads the messages and a main-thread task redraws the title status every second. While the
 * screen is in front, each reread also reports unread messages as displayed. Camera, gallery,
 * contact, map and file pickers return through onActivityResult: pictures and videos go on to a
 * preview screen, and the other kinds are sent at once.
 */
package de.cytelin.secom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.syvolio.R;
import de.syvolio.database.ChatDatabase;
import de.syvolio.listener.DateTimeSetListener;
import de.cytelin.secom.adapter.BasicProgressListAdapter;
import de.cytelin.secom.adapter.ChatProgressListAdapter;
import de.cytelin.secom.adapter.MucProgressListAdapter;
import de.cytelin.secom.basics.AndroidUtils;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.FileLocation;
import de.cytelin.secom.basics.Files;
import de.cytelin.secom.basics.NotificationHelper;
import de.cytelin.secom.basics.SelfDestruct;
import de.cytelin.secom.customviews.selfdestructdialog.SelfDestructDialog;
import de.cytelin.secom.messaging.impl.EMessagetype;
import de.cytelin.secom.messaging.impl.UnknownMucException;
import de.cytelin.secom.smiley.SmileyKeyboard;
import de.cytelin.secom.speech.SoundRecorder;
import de.cytelin.secom.wrapper.basic.ECodec;
import de.cytelin.secom.wrapper.cp2psl.Broadcast;
import de.cytelin.secom.wrapper.cp2psl.Chat;
import de.cytelin.secom.wrapper.cp2psl.Group;
import de.cytelin.secom.wrapper.cp2psl.IChat;
import de.cytelin.secom.wrapper.cp2psl.IGroup;
import de.cytelin.secom.wrapper.cp2psl.IMultiChat;
import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;
import de.cytelin.secom.wrapper.cp2psl.impl.AndroidMucCallActivity;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;
import de.syvolio.misc.NetworkUtil;
import de.syvolio.misc.VCardNameParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The screen of one chat, opened with the int extra "ChatUser" (a user id) or "Muc" (a group or
 * broadcast id). Only one instance is live at a time; the open-chat methods finish the previous
 * one first.
 */
public class ChatActivity extends ChatMucCallActivityClass implements DateTimeSetListener {

    /** Newest messages shown; unread ones beyond these are added by the query. */
    private static final int MESSAGE_LINES = 100;
    /** Longest voice message in seconds. */
    private static final int SOUND_SECONDS = 60;
    /**
     * onActivityResult switches on these request codes; the values only have to differ from one
     * another.
     */
    private static final int REQUEST_PICTURE = 200, REQUEST_GALLERY = 201, REQUEST_CONTACT = 202,
            REQUEST_LOCATION = 203, REQUEST_VIDEO = 204, REQUEST_VIDEO_GALLERY = 205, REQUEST_FILE = 206;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this screen, so
     * getInstance may return a newer screen.
     */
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
     * Stays null when onCreate finishes early for lack of a chat; onResume, refreshMessages and
     * onDestroy test it for that reason.
     */
    private BasicProgressListAdapter adapter = null;
    private ListView messageList;
    private EditText inputField;
    /**
     * Written only by showStatus, from onCreate's refresh path and from the repeating status task.
     */
    private TextView statusView;
    /**
     * Filled by the adapter through the showDate callback that onCreate passes in.
     */
    private TextView dateView;
    /**
     * True only during a fling; the adapters get a lambda that reads this field, so they see its
     * current value on every call.
     */
    private boolean listScrolling = false;
    /**
     * True between onResume and onPause; refreshMessages sends read receipts only while it is set.
     */
    private boolean resumed = false;
    /**
     * Read by the back button and the smiley button; the keyboard's dismiss listener also clears
     * it when the keyboard closes itself.
     */
    private boolean keyboardShown = false;
    /**
     * Target of the camera picture. It is saved in onSaveInstanceState and restored in onCreate,
     * so a REQUEST_PICTURE result still finds its path after the screen has been recreated.
     */
    private Uri captureUri = null;
    /**
     * Non-null only while a voice message is being recorded; onVoiceMessageClick uses it as its
     * two-tap toggle.
     */
    private SoundRecorder soundRecorder = null;

    /**
     * Bound to the main looper, so statusTask may touch the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Presence shown in the title runs out (typing after seconds), so it is looked at each second. */
    private final Runnable statusTask = new Runnable() {
        @Override
        public void run() {
            showStatus();
            // Posting itself again keeps the loop running until onPause removes it.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Registered with LocalBroadcastManager for REFRESH_DATA_ACTION only between onResume and
     * onPause.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMessages();
        }
    };

    /**
     * @return the live chat screen, or null when none is open
     */
    public static ChatActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the chat is checked, so a screen that finishes at once is still returned by
        // getInstance until its onDestroy runs.
        instance = this;
        if (savedInstanceState != null) {
            // Restores the camera target saved before the screen was recreated.
            captureUri = savedInstanceState.getParcelable("captureUri");
        }

        // "Muc" is read first; an absent key reads as 0.
        Bundle extras = getIntent().getExtras();
        int mucId = extras != null ? extras.getInt("Muc") : 0;
        // For extras {Muc=5, ChatUser=7}, group 5 is loaded and the user id is ignored.
        int userId = extras != null ? extras.getInt("ChatUser") : 0;
        // A null database leaves chat null, and the screen then finishes below.
        ChatDatabase database = getDatabase(getApplicationContext());
        try {
            if (database != null) {
                if (mucId != 0) {
                    chat = database.getMucTable().getMuc(mucId);
                } else if (userId != 0) {
                    chat = database.getUserTable().getUserById(userId);
                }
            }
        } catch (UnknownMucException e) {
            // The failure is only logged; chat stays null and the check below ends the screen.
            AppLog.error("ChatActivity", "getMuc " + mucId, e);
        }
        // Without a chat there is nothing to show.
        if (chat == null) {
            // Finishing here leaves adapter and smileyKeyboard null, which the later lifecycle
            // methods rely on.
            finish();
            return;
        }

        setContentView(R.layout.activity_chat);
        ((TextView) findViewById(R.id.activity_chat_text_name)).setText(chat.getName());
        ((ImageView) findViewById(R.id.activity_chat_image_chatphoto)).setImageBitmap(chat.getAvatar());
        statusView = findViewById(R.id.activity_chat_text_status);
        dateView = findViewById(R.id.activity_chat_text_date);
        inputField = findViewById(R.id.activity_chat_edit_message);
        messageList = findViewById(R.id.activity_chat_list_messages);

        // The first cursor; refreshMessages later replaces it through the adapter.
        Cursor cursor = queryMessages();
        if (chat.isMuc()) {
            // Groups and broadcasts get the multi-chat adapter and user chats get the one-to-one
            // adapter. Both receive the same three callbacks: date line, long-press action and
            // fling state.
            adapter = new MucProgressListAdapter(this, cursor, (IMultiChat) chat, this::showDate, this::onMessageAction, () -> listScrolling);
        } else {
            adapter = new ChatProgressListAdapter(this, cursor, (ChatUser) chat, this::showDate, this::onMessageAction, () -> listScrolling);
        }
        messageList.setAdapter(adapter);
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a fling counts; a finger-driven scroll leaves the flag false.
                listScrolling = scrollState == SCROLL_STATE_FLING;
                // When the preference is on, any scroll that is not idle, touch or fling, closes
                // the emoji keyboard.
                if (scrollState != SCROLL_STATE_IDLE && SeComPrefs.isChatScrollHideGui(getApplicationContext())) {
                    hideSmileyKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Groups get the keyboard's call button (a push-to-talk group call); other chats do not.
        RelativeLayout keyboardView = (RelativeLayout) getLayoutInflater().inflate(R.layout.smiley_keyboard, null);
        smileyKeyboard = new SmileyKeyboard(keyboardView, this, getApplicationContext(), inputField,
                findViewById(R.id.activity_chat_keyboard_space), database, this, !(chat instanceof IGroup), false);
        // Keeps keyboardShown in step when the keyboard is dismissed by something other than
        // hideSmileyKeyboard.
        smileyKeyboard.setDismissListener(dialog -> keyboardShown = false);

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reports typing while text remains and reports stopped once the field
                // is empty; showTyping skips groups.
                showTyping(s.length() > 0);
            }
        });

        if (extras != null) {
            // Runs after the views exist, because shared text is written straight into inputField.
            takeExtras(extras);
            // The "MucCall" extra opens the keyboard directly on its call content.
            if (extras.getBoolean("MucCall")) {
                smileyKeyboard.showCallContent();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter == null) {
            // finished in onCreate: there is no chat
            return;
        }
        // Set before refreshMessages so that this first reread already sends the read receipts.
        resumed = true;
        // The app's notifications are reset once this chat is in front.
        NotificationHelper.resetNotifications(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(SeComApplication.REFRESH_DATA_ACTION));
        refreshMessages();
        handler.post(statusTask);
    }

    @Override
    protected void onPause() {
        // Cleared first, so a refresh that still runs from here on sends no receipts.
        resumed = false;
        handler.removeCallbacks(statusTask);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        // Tells the peer that typing has stopped when the screen leaves the front.
        showTyping(false);
        hideSmileyKeyboard();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the camera target so that onCreate can restore it when the screen is recreated.
        outState.putParcelable("captureUri", captureUri);
    }

    @Override
    protected void onDestroy() {
        // A newer chat screen may already have replaced this one.
        if (instance == this) {
            instance = null;
        }
        if (adapter != null) {
            // Skipped when onCreate finished early; changeCursor(null) on the next line closes the
            // adapter's current cursor.
            adapter.release();
            adapter.changeCursor(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A back press first closes the emoji keyboard and leaves the screen only on the second
        // press.
        if (keyboardShown) {
            hideSmileyKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    public IChat getChatObject() {
        return chat;
    }

    public boolean isMucChat() {
        // Safe to call before onCreate has loaded a chat.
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
        // If user 7 and group 7 both exist, isCurrentChat(7) is true only on user 7's screen.
        return chat != null && !chat.isMuc() && chat.getId() == userId;
    }

    public SmileyKeyboard getSmileyKeyboard() {
        return smileyKeyboard;
    }

    /**
     * Brings back the keyboard's default content, after a group call has ended.
     */
    public void showKeyboard() {
        // The keyboard is null when onCreate finished without a chat.
        if (smileyKeyboard != null) {
            smileyKeyboard.showDefaultContent();
        }
    }

    // --- messages ------------------------------------------------------------------------------

    private Cursor queryMessages() {
        ChatDatabase database = getDatabase(getApplicationContext());
        if (chat.isMuc()) {
            // The empty search string takes every message, within the MESSAGE_LINES limit.
            return database.getMucTable().searchMessages(chat.getId(), MESSAGE_LINES, "");
        }
        return database.getUserTable().searchMessages((ChatUser) chat, MESSAGE_LINES, "");
    }

    /**
     * Rereads the messages; while the screen is in front, the unread ones are reported read and
     * marked from the oldest of them on.
     */
    private void refreshMessages() {
        // Covers both a screen that finished without a chat and a missing database.
        if (adapter == null || getDatabase(getApplicationContext()) == null) {
            return;
        }
        if (resumed) {
            ChatDatabase database = getDatabase(getApplicationContext());
            int oldestUnread;
            if (chat.isMuc()) {
                // For groups, the receipts call alone returns the position of the oldest unread
                // message; only user chats also have their messages marked read here.
                oldestUnread = database.getMucTable().sendDisplayedReceipts((IMultiChat) chat);
            } else {
                oldestUnread = database.getUserTable().sendDisplayedReceipts((ChatUser) chat);
                database.getUserTable().setMessagesRead((ChatUser) chat);
            }
            // 0 means nothing was unread, so the adapter keeps its recorded position.
            if (oldestUnread != 0) {
                adapter.recordLowestPosition(oldestUnread);
            }
        }
        // The new cursor replaces the old one on every refresh, whether or not the screen is
        // resumed.
        adapter.changeCursorAndFormat(queryMessages(), false);
        showStatus();
    }

    private void showDate(String date) {
        dateView.setText(date);
    }

    /**
     * Title line under the name: typing, online or last seen for a user, the description for a
     * group.
     */
    private void showStatus() {
        if (chat.isMuc()) {
            statusView.setText(chat.getDescription());
        } else if (((ChatUser) chat).isComposing()) {
            statusView.setText(R.string.activity_chat_typing);
        } else if (((ChatUser) chat).isOnline()) {
            statusView.setText(R.string.activity_chat_online);
        } else {
            statusView.setText(((ChatUser) chat).getLastActiv());
        }
    }

    /** Tells the core that the user types to this user, or stopped. */
    private void showTyping(boolean typing) {
        // Nothing is sent while no connection service is available or when the chat is a group.
        ServerConnectionService service = getConnectionService();
        if (chat != null && !chat.isMuc() && service != null) {
            service.showTyping((ChatUser) chat, typing);
        }
    }

    /** The send button: the input's text goes out; an empty input sends nothing. */
    public void sendMessage(View view) {
        String text = inputField.getText().toString();
        // Whitespace-only input such as "  " sends nothing; other text is sent as typed, without
        // trimming.
        if (text.trim().isEmpty()) {
            return;
        }
        boolean sent;
        if (!chat.isMuc()) {
            sent = Chat.SendChatMessageText(text, chat.getId());
        } else if (((IMultiChat) chat).isBroadcast()) {
            sent = Broadcast.SendBroadcastMessageText(text, chat.getId());
        } else {
            sent = Group.SendGroupMessageText(text, chat.getId());
        }
        // The input is cleared only on success, so text that failed to send stays for another try.
        if (sent) {
            inputField.setText("");
            showTyping(false);
        }
    }

    /**
     * Long press on a message (from the message adapters): delivery details for an own message,
     * forwarding for any.
     */
    private void onMessageAction(boolean isMuc, boolean outgoing, int chatId, int senderId, int messageId,
                                 int contentType, String content, View row, boolean failed) {
        // The popup is anchored to the pressed row. Item id 1 is details and id 2 is forward.
        PopupMenu menu = new PopupMenu(this, row);
        if (outgoing) {
            // Delivery details are offered only for messages this user sent.
            menu.getMenu().add(0, 1, 0, R.string.activity_chat_message_details);
        }
        EMessagetype type = forwardType(contentType);
        if (type != null) {
            menu.getMenu().add(0, 2, 1, R.string.activity_chat_message_forward);
        }
        menu.setOnMenuItemClickListener(item -> {
            // Any item other than 1 can only be the forward item, because only ids 1 and 2 are
            // added.
            if (item.getItemId() == 1) {
                Intent intent = new Intent(getApplicationContext(), ChatProgressDetailActivity.class);
                intent.putExtra(ChatProgressDetailActivity.EXTRA_IS_MUC, isMuc);
                // The ids are widened to long for the detail screen's extras.
                intent.putExtra(ChatProgressDetailActivity.EXTRA_CHAT_ID, (long) chatId);
                intent.putExtra(ChatProgressDetailActivity.EXTRA_MESSAGE_ID, (long) messageId);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getApplicationContext(), IntentFilterActivity.class);
                // The forward intent carries the message kind's intent type and the raw content.
                intent.putExtra(getString(R.string.chat_activity_extra_forwarding_message_id), type.getIntentType());
                intent.putExtra("message", content);
                startActivity(intent);
            }
            return true;
        });
        menu.show();
    }

    private static EMessagetype forwardType(int contentType) {
        // The seven kinds that can be forwarded. Any other content type, such as a call entry,
        // gets null and therefore no forward item.
        EMessagetype[] types = {EMessagetype.CHAT_MESSAGE_TEXT, EMessagetype.CHAT_MESSAGE_PIC, EMessagetype.CHAT_MESSAGE_VID,
                EMessagetype.CHAT_MESSAGE_AUD, EMessagetype.CHAT_MESSAGE_VCARD, EMessagetype.CHAT_MESSAGE_GPS, EMessagetype.CHAT_MESSAGE_FILE};
        for (EMessagetype type : types) {
            if (type.getContentType() == contentType) {
                return type;
            }
        }
        return null;
    }

    // --- what arrives with the intent (share, forward) -----------------------------------------

    /**
     * Shared or forwarded content: text goes into the input, pictures and videos into the preview,
     * everything else is sent.
     */
    private void takeExtras(Bundle extras) {
        // Shared text replaces the input, and the cursor is placed at its end.
        if (extras.getString(IntentFilterActivity.messageKey) != null) {
            inputField.setText(extras.getString(IntentFilterActivity.messageKey));
            inputField.setSelection(inputField.getText().length());
        }
        if (extras.getString(IntentFilterActivity.imageKey) != null) {
            openPreview(extras.getString(IntentFilterActivity.imageKey), ImageViewActivity.MediaType.IMAGE);
        }
        if (extras.getString(IntentFilterActivity.videoKey) != null) {
            openPreview(extras.getString(IntentFilterActivity.videoKey), ImageViewActivity.MediaType.VIDEO);
        }
        String media = extras.getString(IntentFilterActivity.mediaKey);
        if (media != null) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(Files.getExtension(media));
            // The extension decides the kind: a MIME type such as video/mp4 gives VIDEO, and an
            // unknown extension gives IMAGE.
            openPreview(media, mime != null && mime.startsWith("video/") ? ImageViewActivity.MediaType.VIDEO : ImageViewActivity.MediaType.IMAGE);
        }
        if (extras.getString(IntentFilterActivity.audioKey) != null) {
            sendContent(EMessagetype.CHAT_MESSAGE_AUD, extras.getString(IntentFilterActivity.audioKey), null);
        }
        // A file is sent only when checkFileSizeAllowed accepts its path.
        if (extras.getString(IntentFilterActivity.fileKey) != null && checkFileSizeAllowed(this, extras.getString(IntentFilterActivity.fileKey))) {
            sendContent(EMessagetype.CHAT_MESSAGE_FILE, extras.getString(IntentFilterActivity.fileKey), null);
        }
        if (extras.getString(IntentFilterActivity.gpsKey) != null) {
            sendContent(EMessagetype.CHAT_MESSAGE_GPS, extras.getString(IntentFilterActivity.gpsKey), null);
        }
        if (extras.getString(IntentFilterActivity.vcardFileKey) != null) {
            // A file path is turned into a file URI, so it is read through the same sendVcard as a
            // content URI.
            sendVcard(Uri.fromFile(new File(extras.getString(IntentFilterActivity.vcardFileKey))));
        }
        if (extras.getString(IntentFilterActivity.vcardKey) != null) {
            sendVcard(Uri.parse(extras.getString(IntentFilterActivity.vcardKey)));
        }
    }

    /** Pictures and videos are looked at before they are sent: ImageViewActivity in preview mode. */
    private void openPreview(String path, ImageViewActivity.MediaType type) {
        Intent intent = new Intent(getApplicationContext(), ImageViewActivity.class);
        intent.putExtra(ImageViewActivity.EXTRA_PIC_FILEPATH, path);
        intent.putExtra(ImageViewActivity.EXTRA_MEDIA_TYPE, type);
        // The extra key follows the chat kind, so the preview knows whether the id belongs to a
        // group or a user.
        intent.putExtra(chat.isMuc() ? ImageViewActivity.EXTRA_MUC_ID : ImageViewActivity.EXTRA_USER_ID, chat.getId());
        startActivity(intent);
    }

    /** Sends one piece of content through the sender that fits the chat. */
    private boolean sendContent(EMessagetype type, String content, String name) {
        long id = chat.getId();
        // Only a multi-chat can be a broadcast; this is false for every user chat.
        boolean broadcast = chat.isMuc() && ((IMultiChat) chat).isBroadcast();
        switch (type) {
            case CHAT_MESSAGE_AUD:
                return !chat.isMuc() ? Chat.SendChatMessageAud(content, id) : broadcast ? Broadcast.SendBroadcastMessageAud(content, id) : Group.SendGroupMessageAud(content, id);
            case CHAT_MESSAGE_FILE:
                return !chat.isMuc() ? Chat.SendChatMessageFile(content, id) : broadcast ? Broadcast.SendBroadcastMessageFile(content, id) : Group.SendGroupMessageFile(content, id);
            case CHAT_MESSAGE_GPS:
                return !chat.isMuc() ? Chat.SendChatMessageGps(content, id) : broadcast ? Broadcast.SendBroadcastMessageGps(content, id) : Group.SendGroupMessageGps(content, id);
            case CHAT_MESSAGE_VCARD:
                return !chat.isMuc() ? Chat.SendChatMessageVcard(content, name, id) : broadcast ? Broadcast.SendBroadcastMessageVcard(content, name, id) : Group.SendGroupMessageVcard(content, name, id);
            // Text, pictures and videos are sent elsewhere (sendMessage and the preview screen),
            // so they get false here.
            default:
                return false;
        }
    }

    /** A contact card (vcf) from a content or file address goes out with the name it holds. */
    private void sendVcard(Uri uri) {
        // Try-with-resources closes the stream; an unreadable URI throws and reaches the catch
        // below.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // The bytes are decoded with the platform's default charset.
            String vcard = new String(readAll(in));
            sendContent(EMessagetype.CHAT_MESSAGE_VCARD, vcard, VCardNameParser.parseName(vcard));
        } catch (Exception e) {
            // Any failure is only logged, and no card is sent.
            AppLog.error("ChatActivity", "sendVcard", e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop ends when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns here, and nothing is previewed or sent.
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            switch (requestCode) {
                case REQUEST_PICTURE:
                    // captureUri comes from onCameraPictureClick, or from the saved state if the
                    // screen was recreated while the camera was open.
                    openPreview(captureUri.getPath(), ImageViewActivity.MediaType.IMAGE);
                    break;
                case REQUEST_GALLERY:
                    openPreview(Files.getMediaPath(this, data), ImageViewActivity.MediaType.IMAGE);
                    break;
                case REQUEST_VIDEO:
                // Camera video and gallery video share one path to the video preview.
                case REQUEST_VIDEO_GALLERY:
                    openPreview(Files.getMediaPath(this, data), ImageViewActivity.MediaType.VIDEO);
                    break;
                case REQUEST_CONTACT:
                    // Only the lookup key of the picked contact is read; the cursor is closed
                    // after this block.
                    try (Cursor contact = getContentResolver().query(data.getData(),
                            new String[]{ContactsContract.Contacts.LOOKUP_KEY}, null, null, null)) {
                        if (contact != null && contact.moveToFirst()) {
                            // The contact's vCard URI is built from its lookup key and sent
                            // through sendVcard.
                            sendVcard(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI,
                                    contact.getString(0)));
                        }
                    }
                    break;
                case REQUEST_LOCATION:
                    sendContent(EMessagetype.CHAT_MESSAGE_GPS, data.getStringExtra(MapsActivity.COORDS_KEY), null);
                    break;
                case REQUEST_FILE:
                    String path = Files.getFilePath(this, data);
                    // Too large a file is dropped here and not sent.
                    if (checkFileSizeAllowed(this, path)) {
                        sendContent(EMessagetype.CHAT_MESSAGE_FILE, path, null);
                    }
                    break;
                default:
            }
        } catch (FileNotFoundException e) {
            // A FileNotFoundException from any branch shows a toast instead of ending the screen.
            showToastResource(this, R.string.message_file_not_found);
        }
    }

    // --- the smiley keyboard -------------------------------------------------------------------

    /** The smiley button of the input row. */
    public void toggleSmileyKeyboard(View view) {
        if (keyboardShown) {
            hideSmileyKeyboard();
        } else {
            // Metrics are read again first, so the height follows the current orientation.
            updateScreenMetrics(this);
            // The keyboard takes two fifths of the screen height: a 2000-pixel-high screen gives
            // 800 pixels.
            smileyKeyboard.show(getScreenHeight() * 2 / 5, getScreenWidth(), true);
            keyboardShown = true;
        }
    }

    /** A category icon of the keyboard: its emoji (the first one: the most used). */
    public void showSmileyChooser(View view) {
        smileyKeyboard.showChooserAt(view.getId());
    }

    private void hideSmileyKeyboard() {
        if (smileyKeyboard != null) {
            // keyboardShown is cleared even when no keyboard exists, so the back button never
            // stays blocked.
            smileyKeyboard.hideKeyboard();
        }
        keyboardShown = false;
    }

    // The callbacks below are the buttons of the chat screen's keyboard (SmileyKeyboard): the
    // call button, then the attachment buttons named in each comment.

    @Override
    public void startGroupCall() {
        // call button: starts a group call, this user as its admin
        if (chat instanceof IGroup && getActiveCall() == null) {
            // The first codec in the list derived from the network's codec is used.
            ECodec codec = ECodec.getCodecsWithMaxBandwidthOrLowest(NetworkUtil.getCodec(this)).get(0);
            AndroidMucCallActivity call = AndroidMucCallActivity.CreateMucCallAsAdmin((IGroup) chat, new ChatUser(this), codec);
            // A null call means no call was created; the active call and the keyboard then stay as
            // they were.
            if (call != null) {
                setActiveCall(call);
                call.startMucCallAsAdmin();
                smileyKeyboard.showCallContent();
            }
        }
    }

    @Override
    public void onCameraPictureClick() {
        // camera picture
        captureUri = AndroidUtils.launchImageCapture(this, FileLocation.FileType.CHATPICTURE, Files.generateFileName(), "jpg");
    }

    @Override
    public void onGalleryPictureClick() {
        // picture from the gallery
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
    }

    @Override
    public void onContactClick() {
        // contact
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_CONTACT);
    }

    @Override
    public void onLocationClick() {
        // location
        startActivityForResult(new Intent(getApplicationContext(), MapsActivity.class), REQUEST_LOCATION);
    }

    @Override
    public void onVoiceMessageClick() {
        // voice message: the first tap records, the second sends
        if (soundRecorder == null) {
            // The recording is limited to SOUND_SECONDS (60 seconds).
            soundRecorder = new SoundRecorder(chat, SOUND_SECONDS);
            soundRecorder.start(SoundRecorder.RecordType.AUDIO_MESSAGE);
        } else {
            soundRecorder.stop();
            soundRecorder.send(chat);
            // The reset lets the next tap start a new recording.
            soundRecorder = null;
        }
    }

    @Override
    public void onVideoCaptureClick() {
        // video capture
        startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
    }

    @Override
    public void onVideoGalleryClick() {
        // video from the gallery
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_VIDEO_GALLERY);
    }

    @Override
    public void onFileClick() {
        // file
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQUEST_FILE);
    }

    @Override
    public void onSelfDestructClick() {
        // self-destruct timer: the chosen time is kept for the chat and sent by the core
        SelfDestruct[] current = getDatabase(getApplicationContext()).getSelfDestruct(chat.isMuc(), chat.getId());
        new SelfDestructDialog.Builder(getSupportFragmentManager())
                .setSelfDestructs(current)
                .setEnabled(current != null && current.length > 0)
                .setListener(this)
                .build()
                .show();
    }

    @Override
    public void onDateTimeSet(SelfDestruct[] selfDestructs) {
        // Every multi-chat, broadcasts included, goes through the Group sender here.
        if (chat.isMuc()) {
            Group.SendGroupChangeSelfDestruct(chat.getId(), selfDestructs);
        } else {
            Chat.SendChatSelfDestruct(chat.getId(), selfDestructs);
        }
    }
}
