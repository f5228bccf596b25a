/*
 * Base for chat-history cursor adapters: it reads message rows from the cursor, derives view types
 * and ids from them, and leaves row building to subclasses, which call prepareRow to load the
 * current row's fields and to decide whether a recycled view can be kept. Taps and long presses on
 * a row are traced back to their cursor entry by row id and then handled by content type: opening
 * a viewer, playing audio, offering a chooser, showing a map or contact, requesting a message or
 * starting a call. A Timer posts a refresh to the UI handler every second, which redraws the
 * self-destruct countdown of each registered ViewHolder. release stops that timer and any sound.
 */
package de.cytelin.secom.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import de.syvolio.R;
import de.syvolio.callback.Condition;
import de.syvolio.callback.TextCallback;
import de.syvolio.callback.ViewStateCallback;
import de.syvolio.chat.EmojiProcessor;
import de.syvolio.misc.OptionsDialog;
import de.syvolio.misc.VCardNameParser;
import de.cytelin.secom.ImageViewActivity;
import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.MainBasicActivityClass;
import de.cytelin.secom.MapsActivity;
import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.basics.AndroidUtils;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.FileLocation;
import de.cytelin.secom.basics.Files;
import de.cytelin.secom.basics.ParallelAsyncPictureLoader;
import de.cytelin.secom.basics.ParallelTaskQueue;
import de.cytelin.secom.customviews.progresspercentagebar.ProgressPercentageBar;
import de.cytelin.secom.messaging.impl.EMessagetype;
import de.cytelin.secom.speech.SoundPlayer;
import de.cytelin.secom.wrapper.cp2psl.IChat;
import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Legt den grundlegenden Aufbau eines Cursor Adapters fuer Chatverlaeufe an.
 */
public abstract class BasicProgressListAdapter extends CursorAdapter implements View.OnLongClickListener,
        View.OnClickListener{

    // misc objects
    LayoutInflater inflater = null;

    /**
     * Scrolling condition given to the constructor; initialize also hands it to chatHelper.
     */
    Condition chatCallback = null;

    /**
     * Task queue built in initialize with a limit of 1 and the scrolling condition.
     */
    ParallelTaskQueue chatHelper = null;


    /**
     * dateFormat is used for the date header text and serverTimeFormat for parsing the cursor's
     * date columns; timeFormat and dateTimeFormat format the time shown in countdown rows.
     */
    private SimpleDateFormat dateFormat, serverTimeFormat;
    SimpleDateFormat timeFormat, dateTimeFormat;

    /**
     * Color 0 makes this span fully transparent.
     */
    ForegroundColorSpan colorSpan;

    // cursor column indices

    private int idColumn,
            incomingColumn, dateColumn,
            messageColumn, typeColumn;
    /**
     * Indices are resolved once in initialize, so every later cursor read depends on the cursor
     * passed to the constructor having these columns.
     */
    int statusColumn, packetIdColumn, senderIdColumn;


    /**
     * ViewHolder, deren Selbstzerstoerungs-Countdown aktualisiert wird.
     */
    final List<ViewHolder> viewHolders = new ArrayList<>();

    // UI handler to perform actions on the UI thread and
    // to communicate with other threads
    protected Handler uiHandler = new Handler();

    /**
     * Nonzero means the next prepareRow call should push the current row's date to the header
     * callback; prepareRow sets it and then resets it to 0.
     */
    int dateHeaderPosition;
    /**
     * Shared per-row state that prepareRow fills from the cursor before a subclass builds the row;
     * it is only valid until the next prepareRow call.
     */
    String currentMessage;
    int currentId, currentIncoming, currentType;
    Timestamp currentDate, selfDestructTime;
    protected Activity activity = null;
    private ViewStateCallback longClickListener = null;
    private TextCallback headerView = null;
    Timestamp todayStart = null;
    /**
     * Kept as one instance so release can remove pending posts of exactly this Runnable from
     * uiHandler.
     */
    private final Runnable refreshTask = this::updateSelfDestructTimers;
    private Timer timer = null;
    /**
     * At most one player is held; stopSound stops it and clears the reference before a new one is
     * created.
     */
    protected SoundPlayer soundPlayer = null;


    /**
     * Caches the last view type computed per list position; getItemViewType reads from it, so a
     * failed cursor read returns the cached value or 0.
     */
    private final SparseIntArray viewTypes = new SparseIntArray();
    /**
     * Reset to false by prepareRow for each row.
     */
    boolean headerDrawn = false;
    /**
     * Chooses between the date-and-time format and the time-only format for countdown rows.
     */
    protected boolean showFullDate = false;
    private int selfDestructColumn;

    /**
     * The cursor must be set by super before initialize runs, because initialize resolves column
     * indices and starts the countdown timer.
     */
    BasicProgressListAdapter(Activity activity, Cursor c, int flags, TextCallback dateCallback,
                             ViewStateCallback messageActionListener, Condition isScrolling){
        super(activity, c, flags);
        initialize(activity, dateCallback, messageActionListener, isScrolling);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }

    /**
     * Moves the shared cursor as a side effect; any exception during the move or read yields id 0.
     */
    @Override
    public long getItemId(int position) {
        int id;
        try {
            getCursor().moveToPosition(position);
            id = getCursor().getInt(idColumn);
        } catch (Exception e){
            return 0;
        }
        return id;
    }

    /**
     * Like getItemId, this repositions the cursor, so callers must not rely on its position
     * afterwards.
     */
    @Override
    public int getItemViewType(int position) {
        // view type is derived from the message direction and the content type group
        try {
            getCursor().moveToPosition(position);
            // Example: an incoming row (incoming = 1) with typex 32 gives 1 + 9 + 2 = 12; an
            // outgoing row (incoming = 0) with typex 0 gives 1. Integer division groups types by
            // blocks of 16.
            viewTypes.put(position, 1 + getCursor().getInt(incomingColumn) * 9 + getCursor().getInt(typeColumn) / 16);
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            return viewTypes.get(position);
        } catch (Exception exc){
            exc.printStackTrace();
            return 0;
        }
    }

    /**
     * Must stay at least as large as the biggest value getItemViewType can produce, since a
     * ListView indexes its recycling pools by type.
     */
    @Override
    public int getViewTypeCount() {
        return 27;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return null;
    }

    // -----------------------------------------------------------------------------------------
    // --- R U N N A B L E S ---------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------

    /** Wird vom Timer jede Sekunde ueber den uiHandler gerufen. */
    private void updateSelfDestructTimers(){
        // Locks the same list that other code adds holders to, so iteration does not overlap with
        // changes to the list.
        synchronized (viewHolders) {
            // One timestamp per tick means all countdowns on screen are measured against the same
            // moment.
            final Timestamp now = new Timestamp(System.currentTimeMillis());

            for (final ViewHolder rows : viewHolders) {
                if (rows.expiryTime != null) {
                    rows.updateCountdown(now);
                }
            }
        }
    }

    /**
     * Ermittelt die View (row), die geclickt wurde anhand einer
     * roughRow (entweder row oder button).
     *
     * Achtung! Wird anhand des row.id() gefunden.
     *
     * @param button geclickte View innerhalb der row
     * @return row View oder null
     */
    private View findRowView(View button){
        // Climbs from the tapped child view up the parents until it reaches a RelativeLayout
        // tagged with a ViewHolder, or until there is no View parent left.
        View row = button;
        while (row != null && row.getParent() != null &&
                row.getParent() instanceof View){
            if (row instanceof RelativeLayout) {
                if (row.getTag() instanceof ViewHolder){
                    break;
                }
            }
            row = (View)row.getParent();
        }

        // last safety check
        if (row != null && getCursor() != null){
            // Scans from the end of the cursor for the entry whose _id equals the row view's id. A
            // position that cannot be reached is skipped; the loop ends on the match or on
            // position 0.
            for(int index = getCursor().getCount(); index >= 0;--index){
                // position can't be found
                if (!getCursor().moveToPosition(index))
                    continue;

                // The final id comparison below confirms the match. It is needed because without a
                // match the loop still ends with the cursor on position 0. On success the cursor
                // is left on that row, and onClick and onLongClick read its columns directly.
                int matchingCursorId = getCursor().getInt(idColumn);
                if (matchingCursorId == row.getId()){
                    break;
                }
            }
            // cursor must point to the matching row
            if (!getCursor().isAfterLast() && !getCursor().isBeforeFirst() &&
                    getCursor().getInt(idColumn) == row.getId()) {
                return row;
            }
        }
        return null;
    }

    /**
     * A recorded value of 0 counts as unset, so the next call always replaces it. Example: calls
     * with 5, 3 and 7 leave 3.
     */
    public void recordLowestPosition(int currentPosition){
        if (lowestPosition == 0 || lowestPosition > currentPosition)
            lowestPosition = currentPosition;
    }

    /**
     * The Timer runs on its own thread, so every tick only posts refreshTask. The views are then
     * changed on the UI thread. The first tick comes after one second.
     */
    private void startTimer(){
        timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(refreshTask);
            }
        }, 1000, 1000); // Interval 1 secs
    }

    /**
     * Clearing the field lets onClick create a fresh player for the next audio message.
     */
    private void stopSound(){
        if (soundPlayer != null){
            soundPlayer.stop();
            soundPlayer = null;
        }
    }

    /** AppContext as a shortcut */
    protected Context getAppContext(){
        return activity.getApplicationContext();
    }

    /**
     * Works only if findRowView positioned the cursor on the tapped row; all column reads below
     * depend on that.
     */
    @Override
    public void onClick(View button) {
        // view is button, find row View
        View clickedView = findRowView(button);

        // retrieve uriString or pathString
        if (clickedView != null && getCursor() != null){
            int contentType = getCursor().getInt(typeColumn);
            String uriString = getCursor().getString(messageColumn);
            int messageId = getCursor().getInt(idColumn);
            int userId;

            // outgoing message: 0;
            // incoming muc message: id of the sending user;
            // incoming single chat message: id of the chat partner
            if (getCursor().getInt(incomingColumn) == 0){
                // Outgoing message, so the local user is meant; in a group chat the sender column
                // is used, otherwise the chat partner's id.
                userId = 0;
            } else if (getChat().isMuc()){
                userId = getCursor().getInt(senderIdColumn);
            } else {
                userId = getChat().getId();
            }

            // Only the value 1 counts as incoming here, while the userId choice above treats every
            // nonzero value as not outgoing.
            boolean isIncoming = getCursor().getInt(incomingColumn) == 1;

            Bundle bundle;
            Intent intent;

            // Each branch compares the row's typex with a message type's content type; a type with
            // no branch does nothing.
            if (contentType == EMessagetype.CHAT_MESSAGE_PIC.getContentType()) {
                // startActivity ImageView
                bundle = new Bundle();
                bundle.putString("uriString", uriString);
                // The extra key tells the viewer whether the id is a group chat id or a user id.
                bundle.putInt(getChat().isMuc() ? "mucId" : "userId",
                        getChat().getId());
                bundle.putInt("picId", messageId);

                intent = new Intent(getAppContext(), ImageViewActivity.class);
                intent.putExtras(bundle);

                activity.startActivity(intent);
            } else if (contentType == EMessagetype.CHAT_MESSAGE_AUD.getContentType()) {
                // stop any sound is playing
                stopSound();

                // if not isPlaying and startable -> play
                if (!SoundPlayer.isPlaying() &&
                        (soundPlayer = new SoundPlayer(activity, uriString.split("#")[0], (ImageView) button)).
                                start(isIncoming)){
                    // update stop icon
                    ((ImageView) button).setImageResource(
                            isIncoming ? R.drawable.stub_message_aud_stop_in :
                                    R.drawable.stub_message_aud_stop);
                }
            } else if (contentType == EMessagetype.CHAT_MESSAGE_VID.getContentType()){
                // open video activity dialog
                intent = new Intent(android.content.Intent.ACTION_VIEW);
                // Files.getUri turns the stored message path into a Uri; the read grant lets the
                // receiving app open it.
                intent.setDataAndType(Files.getUri(getAppContext(), uriString), "video/*");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, getAppContext().
                        getString(R.string.activity_start_recommend));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // and then invoke the Dialog Wrapper
                (new OptionsDialog(activity, intent)).show();
            } else if (contentType == EMessagetype.CHAT_MESSAGE_FILE.getContentType()){
                // Looks up the MIME type from the file extension; with no extension the type stays
                // null.
                MimeTypeMap map = MimeTypeMap.getSingleton();

                intent = new Intent(android.content.Intent.ACTION_VIEW);
                String ext = Files.getExtension(uriString);
                String type = null;

                if (ext != null) {
                    type = map.getMimeTypeFromExtension(ext);
                }

                intent.setDataAndType(Files.getUri(getAppContext(), uriString), type);
                // setFlags replaces all flags, so the read grant has to be added afterwards.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // and then let the user choose an app
                activity.startActivity(Intent.createChooser(intent,
                        getAppContext().getString(R.string.file)));
            } else if (contentType == EMessagetype.CHAT_MESSAGE_GPS.getContentType()){
                // startActivity MapsActivity
                bundle = new Bundle();
                // The message text is passed to MapsActivity as the coordinates value, together
                // with the userId chosen above.
                bundle.putString(MapsActivity.COORDS_KEY, uriString);
                bundle.putInt(MapsActivity.CHAT_USER_KEY, userId);

                intent = new Intent(getAppContext(), MapsActivity.class);
                intent.putExtras(bundle);

                activity.startActivity(intent);
            } else if (contentType == (EMessagetype.CHAT_MESSAGE_VCARD.getContentType())) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Relative vCard names are resolved in the chat vCard folder; absolute paths are
                // used as they are.
                Uri uri = Files.getUri(getAppContext(), resolveFilePath(FileLocation.FileType.CHATVCARDS, uriString));

                intent.setDataAndType(uri, "text/x-vcard");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(intent);
            } else if (contentType == -16) {
                // Only in a single chat: the part before '#' is parsed as a long and passed to the
                // connection service. The subclass hook runs only when the service reports
                // success.
                if (!getChat().isMuc()) {
                    ServerConnectionService serverConnectionService = MainActivityClass.getConnectionService(getAppContext());

                    if (serverConnectionService != null) {
                        if (serverConnectionService.requestMessage(getAppContext(), Long.parseLong(uriString.split("#")[0]))) {
                            onMessageRequested(clickedView);
                        }
                    }
                }
            } else if (contentType == -32) {
                // Only in a single chat, the call is started for the chat partner's id.
                if (!getChat().isMuc()) {
                    MainBasicActivityClass.startCall(activity, getChat().getId(), false, null);
                }
            }
        }
    }

    /**
     * Supplies the chat whose group flag and id decide user ids and intent extras.
     */
    protected abstract IChat getChat();

    /**
     * Called after requestMessage succeeds, with the row view that was tapped.
     */
    protected abstract void onMessageRequested(View clickedView);

    /**
     * Returns true only when a row was found and its type is in the list below, which tells
     * Android the long press was handled.
     */
    @Override
    public boolean onLongClick(final View button) {
        AppLog.log("chatProgressViewHolder", "onLongClick");

        // process click
        final View clickedView = findRowView(button);

        // return true if row was found and has a supported content type
        if (clickedView != null && getCursor() != null){

            int contentType = getCursor().getInt(typeColumn);
            if (contentType == EMessagetype.CHAT_MESSAGE_TEXT.getContentType() ||
                contentType == EMessagetype.CHAT_MESSAGE_PIC.getContentType() ||
                contentType == EMessagetype.CHAT_MESSAGE_VID.getContentType()||
                contentType == EMessagetype.CHAT_MESSAGE_AUD.getContentType() ||
                contentType == EMessagetype.CHAT_MESSAGE_VCARD.getContentType() ||
                contentType == EMessagetype.CHAT_MESSAGE_GPS.getContentType() ||
                contentType == EMessagetype.CHAT_MESSAGE_FILE.getContentType() ||
                contentType == -16 ||
                contentType == -32) {
                // The whole message text is read; for audio only the part before '#' goes to the
                // listener.
                String uriString = getCursor().getString(messageColumn);
                // Status 4 (send failed) is the only value reported to the listener as failed.
                boolean failed = getCursor().getInt(statusColumn) == 4;
                // The listener gets: group flag, outgoing flag, chat id, sender id (0 for
                // outgoing, sender column in groups, partner id otherwise), row id, content type,
                // message text, row view and failure flag.
                longClickListener.onStateChanged(getChat().isMuc(),
                        getCursor().getInt(incomingColumn) == 0,
                        getChat().getId(),
                        getCursor().getInt(incomingColumn) == 0 ? 0 :
                                getChat().isMuc() ? getCursor().getInt(senderIdColumn) : getChat().getId(),
                        clickedView.getId(),
                        contentType,
                        contentType == EMessagetype.CHAT_MESSAGE_AUD.getContentType() ?
                                uriString.split("#")[0] : uriString, clickedView, failed);
                return true;
            }
        }

        return false;
    }

    // -----------------------------------------------------------------------------------------
    // --- R O W   S T U F F (V1) ----------------------------------------------------------------
    // -----------------------------------------------------------------------------------------

    class ViewHolder {

        ImageView statusIcon;
        ProgressBar progressBar;
        ProgressPercentageBar percentageBar;
        TextView timeView;
        TextView messageView;
        /**
         * Last countdown text written by updateCountdown.
         */
        String text;
        /**
         * Non-null while a countdown is running; updateCountdown sets it to null once the message
         * has expired, so later ticks skip this holder.
         */
        Timestamp expiryTime;
        int statusType;

        /**
         * Must be set before the first tick, because every countdown text starts with this time.
         */
        Timestamp sentTime;

        ParallelAsyncPictureLoader pictureLoader;

        /**
         * Shows the largest nonzero unit together with the next smaller one. Example: 90061 s
         * gives weeks 0, days 1, hours 1 (3661 / 3600), minutes 1 and seconds 1, so the days
         * string gets 1 and 1.
         */
        private String formatCountdown(final long secondsRemaining) {
            final long seconds = secondsRemaining % 60;
            final long minutes = (secondsRemaining % 3600) / 60;
            final long hours = (secondsRemaining % (24 * 3600)) / 3600;
            final long days = (secondsRemaining % (7 * 24 * 3600)) / (24 * 3600);
            final long weeks = secondsRemaining / (7 * 24 * 3600);

            final Context context = getAppContext();
            String formattedSeconds;
            if (weeks > 0) {
                formattedSeconds = context.getResources().getString(R.string.stub_message_selfdestruct_weeks, weeks, days);
            } else if (days > 0) {
                formattedSeconds = context.getResources().getString(R.string.stub_message_selfdestruct_days, days, hours);
            } else if (hours > 0) {
                formattedSeconds = context.getResources().getString(R.string.stub_message_selfdestruct_hours, hours, minutes);
            } else if (minutes > 0) {
                formattedSeconds = context.getResources().getString(R.string.stub_message_selfdestruct_minutes, minutes, seconds);
            } else {
                formattedSeconds = context.getResources().getString(R.string.stub_message_selfdestruct_seconds, seconds);
            }
            return formattedSeconds;
        }

        /**
         * The text must not be empty, since its first character is read. If it is 'x', that
         * character is covered by the status icon span.
         */
        Spannable createSpannableText(final String text, final int statusType) {
            final Spannable spanString = EmojiProcessor.toSpannable(text);
            // a leading 'x' is replaced by the status icon
            if (text.charAt(0) == 'x')
                spanString.setSpan(
                        createStatusIcon(statusType), 0,
                        1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return spanString;
        }

        /**
         * Runs on the UI thread from refreshTask for each holder whose expiryTime is set.
         */
        void updateCountdown(Timestamp now) {
            if (expiryTime != null) {
                // delta time ms -> seconds + 2 seconds (so the 1 seconds does not show to often)
                long countdown_ms = expiryTime.getTime() - now.getTime();
                // Integer division truncates toward zero and then 2 is added. Example: -1999 ms
                // gives -1 + 2 = 1, so the message still shows 1 s; -2000 ms gives 0 and counts as
                // expired.
                final long countdown_s = (countdown_ms / 1000) + 2;
                final SimpleDateFormat selectedDateTimeFormat = showFullDate ? dateTimeFormat : timeFormat;
                String timeString = selectedDateTimeFormat.format(sentTime);
                if (countdown_s <= 0) {
                    timeString += " | expired";
                    // On expiry the database is told to delete self-destruct messages, and
                    // expiryTime is cleared so the deletion happens only once per holder.
                    MainActivityClass.getDatabase(getAppContext()).deleteSelfDestructMessages();
                    expiryTime = null;
                } else {
                    timeString += " | " + formatCountdown(countdown_s);
                }
                text = timeString;
                // Keeps the leading 'x' marker if the view showed one, so the status icon is put
                // back in front of the refreshed time.
                String displayText = messageView.getText().charAt(0) == 'x' ? "x " + timeString : timeString;
                messageView.setText(createSpannableText(displayText, statusType));
            }
        }


    }


    // -----------------------------------------------------------------------------------------
    // --- F U N C T I O N S ---------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------


    public void changeCursorAndFormat(Cursor cursor, boolean showFullDateTime){
        // The flag is set before changeCursor so that rows drawn for the new cursor already use
        // the chosen format.
        showFullDate = showFullDateTime;
        changeCursor(cursor);
    }

    /**
     * Order matters: the fields and formats are set first, then the cursor columns are resolved,
     * and the timer starts last. getColumnIndexOrThrow throws if a column is missing.
     */
    private void initialize(Activity activity, TextCallback dateCallback, ViewStateCallback messageActionListener, Condition isScrolling){
        this.activity = activity;
        this.headerView = dateCallback;
        this.longClickListener = messageActionListener;
        chatCallback = isScrolling;
        inflater = LayoutInflater.from(activity);
        chatHelper = new ParallelTaskQueue(1, chatCallback);
        colorSpan = new ForegroundColorSpan(0);

        // formats: 1. dateBar
        dateFormat = AndroidUtils.createDateFormat("dd.MM.yyyy");

        // .. 2. timeView
        timeFormat = AndroidUtils.createDateFormat("HH:mm");

        // .. 3. dateView time if showFullDate = true
        dateTimeFormat = AndroidUtils.createDateFormat("dd.MM.yyyy HH:mm");

        // .. 4. parser server
        serverTimeFormat = AndroidUtils.createDateFormat("yyyy-MM-dd HH:mm:ss");


        // Today's date is formatted and parsed back, which drops the time of day and gives the
        // start of the day.
        String dateStamp = AndroidUtils.createDateFormat("dd.MM.yyyy")
                .format(new Timestamp(System.currentTimeMillis()));
        try {
            todayStart = new Timestamp(AndroidUtils.createDateFormat("dd.MM.yyyy").parse(dateStamp)
                    .getTime());
        } catch (Exception exc){
            todayStart = null;
            AppLog.error("BasicProgressListAdapter", "init dateCheck", exc);
        }

        // .. 5. if the start of today could not be determined, fall back
        // to 24 hours backwards
        try {
            // If parsing failed, the start of today is replaced by exactly 24 hours before now.
            if (todayStart == null){
                todayStart = new Timestamp(System.currentTimeMillis() -
                        (1000 * 3600 * 24));
            }

        } catch (Exception exc){
            AppLog.error("BasicProgressListAdapter", "init dateCheck2", exc);
        }
        idColumn = getCursor().getColumnIndexOrThrow("_id");
        incomingColumn = getCursor().getColumnIndexOrThrow("incoming");
        typeColumn = getCursor().getColumnIndexOrThrow("typex");
        dateColumn = getCursor().getColumnIndexOrThrow("date");
        messageColumn = getCursor().getColumnIndexOrThrow("message");
        statusColumn = getCursor().getColumnIndexOrThrow("status");
        packetIdColumn = getCursor().getColumnIndexOrThrow("packetid");
        selfDestructColumn = getCursor().getColumnIndexOrThrow("date_self_destruct");

        // Each adapter starts its own timer, so release has to be called to stop it.
        startTimer();
    }


    /**
     * Lowest list position recorded through recordLowestPosition; 0 means nothing recorded yet.
     */
    private int lowestPosition = 0;

    int getLowestPosition(){
        return lowestPosition;
    }

    // -----------------------------------------------------------------------------------------
    // --- H E L P E R S -------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------

    protected String addSenderPrefix(ChatUser user, String text) {
        // A null user stands for the local user and gets the "Me" prefix. The prefix is added only
        // when the inline sender style is on.
        if (user == null) {
            // Example: with the inline style on, a null user and "hello" give "Me | hello"; with
            // it off the text is returned unchanged.
            return (SeComResources.isInlineSenderStyle(getAppContext()) ? "Me | " : "") + text;
        }
        return (SeComResources.isInlineSenderStyle(getAppContext()) ? user.getName() + " | " : "") + text;
    }

    /**
     * Statuses -40, -20 and 0 share the first icon, and 1 to 4 each have their own. The icon comes
     * from the current theme's attribute.
     */
    ImageSpan createStatusIcon(final int myStatusType) {
        int statusResId = 0;
        switch (myStatusType) {
            case -40:
            case -20:
            case 0:
                statusResId = SeComPrefs.getThemeAttrResourceId(getAppContext(), R.attr.chat_progress_layout_status_0_blue);
                break;
            case 1:
                statusResId = SeComPrefs.getThemeAttrResourceId(getAppContext(), R.attr.chat_progress_layout_status_1_blue);
                break;
            case 2:
                statusResId = SeComPrefs.getThemeAttrResourceId(getAppContext(), R.attr.chat_progress_layout_status_2_blue);
                break;
            case 3:
                statusResId = SeComPrefs.getThemeAttrResourceId(getAppContext(), R.attr.chat_progress_layout_status_3_blue);
                break;
            case 4:
                statusResId = SeComPrefs.getThemeAttrResourceId(getAppContext(), R.attr.chat_progress_layout_status_4_blue);
                break;
            // Any other status returns no span.
            default:
                return null;
        }
        return new ImageSpan(getAppContext(), statusResId, ImageSpan.ALIGN_BASELINE);
    }

    // -----------------------------------------------------------------------------------------
    // --- V C A R D ----------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------

    String getUserName(int userId) {
        // Looks up the user by id in the local database user table.
        return MainActivityClass.getDatabase(getAppContext()).getUserTable().getUserById(userId).getName();
    }

    /**
     * Reads the whole vCard file and decodes it with the platform default charset before
     * extracting the name.
     */
    protected String loadVCardText(String uriString) {
        byte[] data = Files.readBytes(resolveFilePath(FileLocation.FileType.CHATVCARDS, uriString));
        return VCardNameParser.parseName(new String(data));
    }

    // -----------------------------------------------------------------------------------------
    // --- D R A W E R   M E T H O D   F O R   R O W S -------------------------------------------
    // -----------------------------------------------------------------------------------------


    public View prepareRow(int cursorPosition, View myView){
        // Returns the passed view unchanged for an empty cursor; otherwise returns the view when
        // it can be reused, or null so the caller builds a new row.
        if (getCursor().getCount() == 0)
            return myView;

        // A position past the end falls back to the last row.
        if (!getCursor().moveToPosition(cursorPosition)) {
            getCursor().moveToLast();
        }

        headerDrawn = false;
        currentId = getCursor().getInt(idColumn);
        currentIncoming = getCursor().getInt(incomingColumn);
        currentType = getCursor().getInt(typeColumn);
        currentDate = null;
        // Dates are parsed with the server format; an unparsable or null value leaves currentDate
        // null and only logs.
        try {
            String timeDateStr = getCursor().getString(dateColumn);
            if (timeDateStr != null)
                currentDate = new Timestamp(serverTimeFormat.parse(timeDateStr).getTime());
        } catch (Exception exc){
            AppLog.error("ChatProgressListAdapter", "getView timeParser.parse", exc);
        }

        selfDestructTime = null;
        // An empty or null self-destruct column means the message has no expiry.
        try {
            String timeDateStr = getCursor().getString(selfDestructColumn);
            if (timeDateStr != null && !timeDateStr.isEmpty())
                selfDestructTime = new Timestamp(serverTimeFormat.parse(timeDateStr).getTime());
        } catch (Exception exc){
            AppLog.error("ChatProgressListAdapter", "getView timeParser.parse | selfdestruct", exc);
        }

        // show date in the header
        if ( dateHeaderPosition != 0 && currentDate != null &&
                    headerView != null && dateFormat != null) {

                    // The header receives the date of the row drawn right after a position was
                    // marked, and only once.
                    headerView.onText(dateFormat.format(currentDate));
                    dateHeaderPosition = 0;
        }

        currentMessage = getCursor().getString(messageColumn);

        // reuse the existing view if possible
        if (myView != null && myView.getId() == currentId) {
            // A recycled view is kept only if it shows the same message id and either the row is
            // not outgoing (incoming 1 or 2) or the view's status tag is 3.
            if (currentIncoming == 1 || currentIncoming == 2 ||
                    Integer.valueOf(3).equals(myView.getTag(R.id.chat_progress_status))) {

                // A reused row with incoming 2 and type 0 marks its position, so the next
                // prepareRow call sends its date to the header.
                if (currentIncoming == 2 && currentType == 0)
                    dateHeaderPosition = cursorPosition;

                return myView;
            }
        }
        // Null tells the subclass to build the row again.
        return null;
    }

    /**
     * Liefert einen absoluten Dateipfad. Ist path nicht bereits ein absoluter Pfad
     * im Dateisystem, wird er im App-Verzeichnis des angegebenen Typs aufgeloest.
     */
    private String resolveFilePath(FileLocation.FileType type, String path){
        // Absolute paths are returned as they are; any other path is looked up in the app folder
        // for the given file type.
        if (Files.isAbsolutePath(path)){
            return path;
        } else {
            return Files.getFile(getAppContext(),
                    type, path).getPath();
        }
    }

    /**
     * Stops any running audio playback.
     */
    public void release(){
        // Stops sound and the timer together, so no further ticks are posted after release.
        stopSound();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Removes a refresh that is already queued but has not run yet, so it cannot touch the
        // rows after release.
        uiHandler.removeCallbacks(refreshTask);
    }
}
