/*
 * Shows the delivery progress of one message as a list in which status headers are followed by
 * their entries. onCreate reads the chat kind, chat id and message id from the intent, asks the
 * database for a cursor of detail rows and hands it to a CursorAdapter. The adapter builds every
 * row itself from the cursor: a header row maps a status code to a label and an icon, and an item
 * row shows a text and a time, with the date added when the time falls before today. The adapter's
 * cursor is closed in onDestroy.
 */
package de.cytelin.secom;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import de.syvolio.R;
import de.cytelin.secom.basics.AndroidUtils;
import de.cytelin.secom.basics.AppLog;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class ChatProgressDetailActivity extends MainActivityClass {
    /**
     * All three extras must be present, otherwise the activity finishes at once.
     */
    public static final String EXTRA_IS_MUC = "isMuc";
    public static final String EXTRA_CHAT_ID = "chatId";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    /**
     * Values of the type column, telling status header rows from entry rows.
     */
    final public static int TYPE_HEADER = 1;
    final public static int TYPE_ITEM = 2;

    /**
     * Column names expected in the cursor returned by getMessageDetails; the adapter resolves
     * their indexes by name.
     */
    final public static String COLUMN_TYPE = "ChatProgressDetailActivityS";
    final public static String COLUMN_TEXT = "ChatProgressDetailActivityT1";
    final public static String COLUMN_TIME = "ChatProgressDetailActivityT2";

    private ChatProgressDetailCursor gpsListAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_progress_detail);

        // if extras not exists finish
        Intent curIntent = getIntent();
        // Checking hasExtra first means the fallback values false and 0 in the get calls are never
        // used.
        if (curIntent.hasExtra(EXTRA_IS_MUC) && curIntent.hasExtra(EXTRA_CHAT_ID) && curIntent.hasExtra(EXTRA_MESSAGE_ID)) {
            Cursor cursor = MainActivityClass.getDatabase(getApplicationContext()).getMessageDetails(curIntent.getBooleanExtra(EXTRA_IS_MUC, false), curIntent.getLongExtra(EXTRA_CHAT_ID, 0), curIntent.getLongExtra(EXTRA_MESSAGE_ID, 0));

            {  // Create the ListView adapter
                this.gpsListAdapter = new ChatProgressDetailCursor(getApplicationContext(), cursor);

                // Attach the adapter to the list
                ((ListView) this.findViewById(R.id.activity_chat_progress_detail_list)).setAdapter(this.gpsListAdapter);
            }
        } else {
            // When the activity finishes here the adapter stays null, which is why onDestroy
            // checks it before closing.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.gpsListAdapter != null) {
            this.gpsListAdapter.close();
        }
    }

    public class ChatProgressDetailCursor extends CursorAdapter {
        /**
         * Start of the current day (00:00), computed once when the adapter is created. If that
         * fails it stays null, and every entry then shows only the time.
         */
        private Timestamp today = null;
        private final SimpleDateFormat timeFormat = AndroidUtils.createDateFormat("HH:mm");
        private final SimpleDateFormat dateTimeFormat = AndroidUtils.createDateFormat("dd.MM.yyyy HH:mm");
        private final SimpleDateFormat isoFormat = AndroidUtils.createDateFormat("yyyy-MM-dd HH:mm:ss");

        private final LayoutInflater inflater;

        private final int typeColumn;
        private final int textColumn;
        private final int timeColumn;

        ChatProgressDetailCursor(Context context, Cursor cursor) {
            // The third argument is CursorAdapter's autoRequery flag.
            super(context, cursor, true);
            try {
                // Formatting the current time to dd.MM.yyyy and parsing it back drops the time of
                // day: created at 09:30 on some day, today becomes 00:00 of that day.
                String todayString = AndroidUtils.createDateFormat("dd.MM.yyyy").format(new Timestamp(System.currentTimeMillis()));
                this.today = new Timestamp(AndroidUtils.createDateFormat("dd.MM.yyyy").parse(todayString).getTime());
            } catch (Exception ex) {
                // no date to display
                this.today = null;
                AppLog.logException("BasicProgressListAdapter", "init dateCheck", ex);
            }

            this.inflater = LayoutInflater.from(context);
            // getColumnIndex gives -1 for a column name that is not in the cursor.
            this.typeColumn = this.mCursor.getColumnIndex(ChatProgressDetailActivity.COLUMN_TYPE);
            this.textColumn = this.mCursor.getColumnIndex(ChatProgressDetailActivity.COLUMN_TEXT);
            this.timeColumn = this.mCursor.getColumnIndex(ChatProgressDetailActivity.COLUMN_TIME);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            return null;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

        }

        /**
         * This override replaces CursorAdapter's default getView, which would call newView and
         * bindView. The passed groupView is never reused: each call inflates a new layout or
         * returns an empty View.
         */
        @Override
        public View getView(int groupIndex, View groupView, ViewGroup parent) {
            // move cursor to correct position
            if (!this.mCursor.moveToPosition(groupIndex)) {
                this.mCursor.moveToLast();
            }

            // A header is drawn only when the next row is an entry. A header followed by another
            // header, or the last row being a header, becomes an empty View, so statuses with no
            // entries take no visible space. Example: for rows header(1), entry, header(2),
            // header(3), entry, the header(2) row is blank.
            if (this.mCursor.getInt(this.typeColumn) == ChatProgressDetailActivity.TYPE_HEADER) {
                if (this.mCursor.moveToNext()) {
                    if (this.mCursor.getInt(this.typeColumn) == ChatProgressDetailActivity.TYPE_ITEM) {
                        groupView = inflater.inflate(R.layout.activity_chat_progress_detail_elem_header, parent, false);
                    } else {
                        return new View(this.mContext);
                    }
                } else {
                    return new View(this.mContext);
                }

                // Steps back from the peeked row to the header itself; for a header row, the text
                // column holds the numeric status code.
                this.mCursor.moveToPrevious();
                String headVal = null;
                Bitmap rightImage = null;
                // Codes 0 to 4 pick a label and an icon; any other code leaves both as the header
                // layout defines them.
                if (this.mCursor.getInt(this.textColumn) == 0) {
                    headVal = SeComResources.getStringRes(R.string.message_status_sending);
                    rightImage = SeComResources.getBitmap(SeComPrefs.getThemeAttrResourceId(this.mContext, R.attr.chat_progress_layout_status_0_blue));
                } else if (this.mCursor.getInt(this.textColumn) == 1) {
                    headVal = SeComResources.getStringRes(R.string.message_status_server);
                    rightImage = SeComResources.getBitmap(SeComPrefs.getThemeAttrResourceId(this.mContext, R.attr.chat_progress_layout_status_1_blue));
                } else if (this.mCursor.getInt(this.textColumn) == 2) {
                    headVal = SeComResources.getStringRes(R.string.message_status_received);
                    rightImage = SeComResources.getBitmap(SeComPrefs.getThemeAttrResourceId(this.mContext, R.attr.chat_progress_layout_status_2_blue));
                } else if (this.mCursor.getInt(this.textColumn) == 3) {
                    headVal = SeComResources.getStringRes(R.string.message_status_read);
                    rightImage = SeComResources.getBitmap(SeComPrefs.getThemeAttrResourceId(this.mContext, R.attr.chat_progress_layout_status_3_blue));
                } else if (this.mCursor.getInt(this.textColumn) == 4) {
                    headVal = SeComResources.getStringRes(R.string.message_status_invalid);
                    rightImage = SeComResources.getBitmap(R.drawable.message_send_failed);
                }

                if (headVal != null) {
                    ((TextView) groupView.findViewById(R.id.text_elem_left)).setText(headVal);
                }

                if (rightImage != null) {
                    ((ImageView) groupView.findViewById(R.id.text_elem_right)).setImageBitmap(rightImage);
                }
            } else if (this.mCursor.getInt(this.typeColumn) == ChatProgressDetailActivity.TYPE_ITEM) {
                groupView = inflater.inflate(R.layout.activity_chat_progress_detail_elem_item, parent, false);

                if (!this.mCursor.isNull(this.textColumn)) {
                    ((TextView) groupView.findViewById(R.id.text_elem_left)).setText(this.mCursor.getString(this.textColumn));
                }

                // The time is stored as a yyyy-MM-dd HH:mm:ss string. If it cannot be parsed, the
                // failure is logged and the time field stays empty.
                if (!this.mCursor.isNull(this.timeColumn)) {
                    Timestamp tmpDate = null;
                    try {
                        tmpDate = new Timestamp(this.isoFormat.parse(this.mCursor.getString(this.timeColumn)).getTime());

                    } catch (Exception ex) {
                        AppLog.logException("ChatProgressDetailCursor", "getView timeParser.parse", ex);
                    }

                    String timeString = null;
                    if (tmpDate != null) {
                        // is date bevor today --> show time with date (dd.MM.yyyy HH:mm)
                        if (this.today != null && this.today.after(tmpDate)) {
                            timeString = this.dateTimeFormat.format(tmpDate);
                        } else {
                            // dont show date --> show only time (HH:mm)
                            timeString = this.timeFormat.format(tmpDate);
                        }
                    }

                    if (timeString != null) {
                        ((TextView) groupView.findViewById(R.id.text_elem_right)).setText(timeString);
                    }
                }
            } else {
                // Rows of an unknown type are logged and shown as an empty View.
                AppLog.logError("ChatProgressDetailCursor getView", "NOT FOUND");
                return new View(this.mContext);
            }

            return groupView;
        }

        public void close() {
            // Setting mCursor to null makes a second call do nothing.
            if (this.mCursor != null) {
                this.mCursor.close();
                this.mCursor = null;
            }
        }
    }
}
