package de.cytelin.secom.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import de.syvolio.R;
import de.syvolio.callback.Condition;
import de.syvolio.chat.EmojiProcessor;
import de.syvolio.database.ChatDatabase;
import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.ParallelAsyncPictureLoader;
import de.cytelin.secom.basics.ParallelTaskQueue;
import de.cytelin.secom.messaging.impl.EMessagetype;
import de.cytelin.secom.messaging.impl.UnknownMucException;
import de.cytelin.secom.wrapper.cp2psl.IChat;

/**
 * Rows of the chat list: users and groups as ChatDatabase.getChatList returns them, each with
 * name, avatar, last message and unread count. getItem returns the cursor moved to the row.
 * Avatars load in the background and are held back while the list flings.
 */
public class ChatListAdapter extends CursorAdapter {

	private final Activity activity;
	private final LayoutInflater inflater;
	private final ParallelTaskQueue pictureQueue;
	private final Condition listFlinging;

	public ChatListAdapter(Activity context, Cursor c, Condition listFlinging) {
		super(context.getApplicationContext(), c, 0);
		inflater = LayoutInflater.from(context);
		activity = context;
		this.listFlinging = listFlinging;
		pictureQueue = new ParallelTaskQueue(2, listFlinging);
	}

	private Context getAppContext() {
		return activity.getApplicationContext();
	}

	class ChatViewHolder {
		ImageView chatPhoto;
		TextView nameText, messageText, unreadText;
		ParallelAsyncPictureLoader pictureLoader;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.activity_start_listview_userlist, parent, false);
		ChatViewHolder holder = new ChatViewHolder();
		holder.chatPhoto = view.findViewById(R.id.user_list_layout_image_chatphoto);
		holder.nameText = view.findViewById(R.id.user_list_layout_text_name);
		holder.messageText = view.findViewById(R.id.user_list_layout_text_message);
		holder.unreadText = view.findViewById(R.id.user_list_layout_text_unread_messages);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ChatViewHolder holder = (ChatViewHolder) view.getTag();
		final int chatId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		final int chatType = cursor.getInt(cursor.getColumnIndexOrThrow("chattype"));

		// chattype 1 is a user, 2 a group or broadcast. The name and avatar come from the chat
		// object; the cursor name is kept when the chat cannot be loaded.
		IChat chat = null;
		ChatDatabase database = MainActivityClass.getDatabase(getAppContext());
		try {
			if (database != null)
				chat = chatType == 1 ? database.getUserTable().getUserById(chatId) : database.getMucTable().getMuc(chatId);
		} catch (UnknownMucException e) {
			AppLog.d("ChatListAdapter", "getMuc", e);
		}
		holder.nameText.setText(chat != null ? chat.getName() : cursor.getString(cursor.getColumnIndexOrThrow("name")));

		// A recycled row may still be loading the avatar of another chat.
		if (holder.pictureLoader != null) {
			holder.pictureLoader.cancel();
			holder.pictureLoader = null;
		}
		if (chat != null && chat.hasAvatar()) {
			holder.pictureLoader = new ParallelAsyncPictureLoader(getAppContext(), holder.chatPhoto, chat.getAvatarFile(),
					holder.chatPhoto.getLayoutParams().height, listFlinging);
			pictureQueue.submit(holder.pictureLoader);
		} else {
			holder.chatPhoto.setImageBitmap(chat != null ? chat.getUnknownPic() : null);
		}

		if (holder.messageText != null)
			holder.messageText.setText(getLastMessageText(cursor));

		// unreadNR is empty for users without messages, which getInt reads as 0.
		final int unread = cursor.getInt(cursor.getColumnIndexOrThrow("unreadNR"));
		if (unread > 0) {
			holder.unreadText.setText(String.valueOf(unread));
			holder.unreadText.setVisibility(View.VISIBLE);
		} else {
			holder.unreadText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Text messages are shown with their emoji; other kinds by a label, as in the notifications.
	 */
	private CharSequence getLastMessageText(Cursor cursor) {
		final String message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
		final String typex = cursor.getString(cursor.getColumnIndexOrThrow("typex"));
		if (message == null || typex == null || typex.isEmpty())
			return "";
		final int contentType = Integer.parseInt(typex);
		if (contentType == EMessagetype.CHAT_MESSAGE_TEXT.getContentType())
			return EmojiProcessor.replaceWithEmoji(message, getAppContext());
		if (contentType == EMessagetype.CHAT_MESSAGE_PIC.getContentType())
			return getAppContext().getString(R.string.picture);
		if (contentType == EMessagetype.CHAT_MESSAGE_VID.getContentType())
			return getAppContext().getString(R.string.video);
		if (contentType == EMessagetype.CHAT_MESSAGE_AUD.getContentType())
			return getAppContext().getString(R.string.sound);
		if (contentType == EMessagetype.CHAT_MESSAGE_GPS.getContentType())
			return getAppContext().getString(R.string.gps);
		if (contentType == EMessagetype.CHAT_MESSAGE_VCARD.getContentType())
			return getAppContext().getString(R.string.vcard);
		if (contentType == EMessagetype.CHAT_MESSAGE_FILE.getContentType())
			return getAppContext().getString(R.string.file);
		// -16 is a message too big to be loaded at once, -32 a call entry whose status tells lost
		// (20), aborted (21) or ended (22).
		if (contentType == -16)
			return getAppContext().getString(R.string.downloadable);
		if (contentType == -32) {
			final int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
			return getAppContext().getString(status == 20 ? R.string.chat_call_lost : status == 21 ? R.string.chat_call_abort : R.string.chat_call_end);
		}
		return "";
	}

	/**
	 * changeCursor closes the old cursor. A null cursor empties the list.
	 */
	public void updateCursor(Cursor cursor) {
		changeCursor(cursor);
	}

	public void clearCursor() {
		changeCursor(null);
	}
}
