/*
 * Renders each chat row of a one-to-one conversation from a cursor, building on
 * BasicProgressListAdapter's prepareRow, which fills the current* fields for the position and can
 * return a finished row on its own. Rows are inflated by direction (incoming, outgoing or system),
 * and a ViewStub in the row is inflated once with the layout for the message type. The stub's
 * views are cached in a ProgressViewHolder kept in the view tag. The view id is set to the message
 * id, so a recycled row that already shows the same message skips rebinding its content. Each
 * bound holder is added to the shared viewHolders list.
 */
package de.cytelin.secom.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.syvolio.callback.Condition;
import de.syvolio.callback.TextCallback;
import de.syvolio.callback.ViewStateCallback;
import de.syvolio.chat.EmojiProcessor;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.ParallelAsyncPictureLoader;
import de.cytelin.secom.basics.SecomHelpers;
import de.cytelin.secom.messaging.impl.EMessagetype;
import de.cytelin.secom.wrapper.cp2psl.IChat;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.text.DecimalFormat;

/**
 * This adapter manages the messages from chat history or live chat.
 */
@SuppressLint("SimpleDateFormat")
public class ChatProgressListAdapter extends BasicProgressListAdapter {
	/**
	 * The conversation partner, used for the sender prefix of incoming rows and returned as the
	 * chat.
	 */
	private final ChatUser user;
	/**
	 * Shared by all instances and created once by the first constructor; it formats file sizes
	 * with at most two fraction digits.
	 */
	private static DecimalFormat format;
	
	/**
	 * Adds the views that only some message stubs have; each field stays null until a stub that
	 * contains it is inflated.
	 */
	private class ProgressViewHolder extends ViewHolder {
		ImageView contentImage;
		ImageView playImage;
		TextView callStatusText;
		TextView callSetText;
		ProgressBar sizeProgressBar;
	}

	public ChatProgressListAdapter(Activity con, Cursor c, ChatUser user, TextCallback dateCallback, ViewStateCallback messageActionListener, Condition isScrolling) {
		super(con, c, 0, dateCallback, messageActionListener, isScrolling);
		this.user = user;
		// The check keeps a later adapter from replacing the formatter already in use.
		if (format == null) {
			format = new DecimalFormat();
			format.setMaximumFractionDigits(2);
		}
	}

	@Override
	protected void onMessageRequested(View convertView) {
		// Hides the size notice's icon and shows its progress bar. This expects a holder with both
		// views, which only the size-notice stub (type -16) sets up; rebinding that row reverses
		// the swap.
		ProgressViewHolder holder = (ProgressViewHolder) convertView.getTag();
		holder.contentImage.setVisibility(View.INVISIBLE);
		holder.sizeProgressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// A non-null result means the base class produced the whole row, so nothing below
			// applies.
			View preparedRow = super.prepareRow(position, convertView);
			if (preparedRow != null)
				return preparedRow;
			
			// currentIncoming: 1 = incoming, 0 = outgoing, 2 = system message
			ProgressViewHolder holder;
			if (convertView != null) {
				// A recycled row already has its stub inflated and its holder filled, so stub
				// inflation below is skipped and the cached views are reused.
				headerDrawn = true;
				holder = (ProgressViewHolder) convertView.getTag();
			} else {
				holder = new ProgressViewHolder();
				// The outer layout depends only on direction; the type-specific part comes later
				// from the stub.
				if (currentIncoming == 1) {
					convertView = inflater.inflate(de.syvolio.R.layout.chat_progress_layout_in, parent, false);
				} else if (currentIncoming == 0) {
					convertView = inflater.inflate(de.syvolio.R.layout.chat_progress_layout_out, parent, false);
				} else if (currentIncoming == 2) {
					convertView = inflater.inflate(de.syvolio.R.layout.chat_progress_layout_system, parent, false);
				}
				// System rows get no holder tag and no long-click listener; they are fully handled
				// in the block below and never reach the holder code.
				if (currentIncoming != 2) {
					holder.messageView = convertView.findViewById(de.syvolio.R.id.chat_progress_layout_text_date);
					convertView.setTag(holder);
					convertView.setOnLongClickListener(this);
				}
			}
			if (currentIncoming == 2) {
				TextView tv = convertView.findViewById(de.syvolio.R.id.chat_progress_layout_system_text);
				// Type 0 is a date header, and its position is recorded in dateHeaderPosition;
				// type 1 is plain text.
				if (currentType == 0) 
				{
					tv.setText(currentMessage);
					dateHeaderPosition = position;
				} 
				else if (currentType == 1)
				{
					tv.setText(currentMessage);
				}
				else if (currentType == 70)
				{
					// The message holds a user id; 0 selects the wording for one's own change, so
					// "0" gives the self-destruct-activated-by-self text and any other id is
					// formatted with that user's name. A non-numeric message throws and is caught
					// at the end of the method.
					int otherId = Integer.parseInt(currentMessage);
					String msg = otherId != 0 ? String.format(getAppContext().getString(de.syvolio.R.string.selfdestruct_activate), getUserName(otherId)) : getAppContext().getString(de.syvolio.R.string.selfdestruct_activate_self);
					tv.setText(msg);
				}
				else if (currentType == 71)
				{
					int otherId = Integer.parseInt(currentMessage);
					String msg = otherId != 0 ? String.format(getAppContext().getString(de.syvolio.R.string.selfdestruct_deactivate), getUserName(otherId)) : getAppContext().getString(de.syvolio.R.string.selfdestruct_deactivate_self);
					tv.setText(msg);
				}
				else if (currentType == 72)
				{
					int otherId = Integer.parseInt(currentMessage);
					String msg = otherId != 0 ? String.format(getAppContext().getString(de.syvolio.R.string.selfdestruct_changed), getUserName(otherId)) : getAppContext().getString(de.syvolio.R.string.selfdestruct_changed_self);
					tv.setText(msg);
				}
				else
				{
					return convertView;
				}
				return convertView;
			}
			// Cleared on every bind so a recycled holder does not keep the expiry of its previous
			// message; it is set again near the end only when selfDestructTime is present.
			holder.expiryTime = null;
			int statusType = getCursor().getInt(statusColumn);
			holder.statusType = statusType;
			// With a lowest position of 0 the background is left untouched. Otherwise messages
			// whose id is at or above it get the new-message background unless the app hides that
			// highlight, and older ones have it cleared.
			if (getLowestPosition() != 0) {
				if (currentId >= getLowestPosition()) {
					if (currentIncoming == 1 && !SeComResources.hidesNewMessageHighlight(getAppContext()))
						convertView.setBackgroundResource(de.syvolio.R.drawable.new_message_background_in);
					else if(currentIncoming == 0 && !SeComResources.hidesNewMessageHighlight(getAppContext()))
						convertView.setBackgroundResource(de.syvolio.R.drawable.new_message_background_out);
				} else {
					convertView.setBackgroundResource(0);
				}
			}
			ViewStub viewStub = null;
			// The id was set to the message id at the end of an earlier bind, so this block runs
			// only when the row shows a different message.
			if (convertView.getId() != currentId) {
				if (!headerDrawn) {
					viewStub = convertView.findViewById(de.syvolio.R.id.progress_layout_view_stub);
				}
				//choose right viewstub
				if (currentType == EMessagetype.CHAT_MESSAGE_TEXT.getContentType()) {
					if (!headerDrawn) {
						if (currentIncoming == 1) 
							viewStub.setLayoutResource(de.syvolio.R.layout.stub_message_text_in);
						else
							viewStub.setLayoutResource(de.syvolio.R.layout.stub_message_text_out);
						viewStub.inflate();
						holder.timeView = convertView.findViewById(de.syvolio.R.id.stub_message_text_content);
					}
					// Text goes through EmojiProcessor; the appended space is part of what it
					// gets.
					holder.timeView.setOnLongClickListener(this);
					holder.timeView.setText(EmojiProcessor.replaceWithEmoji(currentMessage + " ", getAppContext()));
					if (SeComResources.usesLightIncomingText(getAppContext()) && currentIncoming == 1)
						holder.timeView.setTextColor(getAppContext().getResources().getColor(de.syvolio.R.color.white));
				} else if (currentType == EMessagetype.CHAT_MESSAGE_PIC.getContentType()) {
					if (!headerDrawn) {
						if (currentIncoming == 1)
							viewStub.setLayoutResource(de.syvolio.R.layout.stub_message_pic_in);
						else
							viewStub.setLayoutResource(de.syvolio.R.layout.stub_message_pic_out);
						viewStub.inflate();
						holder.statusIcon = convertView.findViewById(de.syvolio.R.id.stub_message_pic_content);
						holder.progressBar = convertView.findViewById(de.syvolio.R.id.chat_progress_layout_progress);
						if (currentIncoming == 0)
							holder.percentageBar = convertView.findViewById(de.syvolio.R.id.chat_progress_layout_arc_progress);
					}
					holder.statusIcon.setOnLongClickListener(this);
					holder.statusIcon.setOnClickListener(this);
					// Holders are recycled, so a loader still running for the previous message is
					// cancelled before a new one is bound to the same image view.
					if (holder.pictureLoader != null)
						holder.pictureLoader.cancel();
					holder.pictureLoader = new ParallelAsyncPictureLoader(getAppContext(), holder.statusIcon, holder.progressBar, currentMessage, chatCallback);
					// Statuses -40 and -20 turn the outgoing progress arc on for this packet id;
					// any other status turns an active arc off. Only outgoing rows look up the
					// arc, so for incoming rows it stays null and this is skipped.
					if ((statusType == -40 || statusType == -20) && holder.percentageBar != null && !holder.percentageBar.isActivated()) {
						holder.percentageBar.updateProgress(true, getCursor().getLong(packetIdColumn));
					} else if (holder.percentageBar != null && holder.percentageBar.isActivated()) {
						holder.percentageBar.updateProgress(false, getCursor().getLong(packetIdColumn));
					}
					chatHelper.submit(holder.pictureLoader);
				} else if (currentType == EMessagetype.CHAT_MESSAGE_AUD.getContentType()) {
					if (!headerDrawn) {
						if (currentIncoming == 1)
							viewStub.setLayoutResource(de.syvolio.R.layout.stub_message_aud_in);
						else
							viewStub.setLayoutResource(de.syvolio.R.layout.stub_message_aud_out);
						viewStub.inflate();
						holder.timeView = convertView.findViewById(de.syvolio.R.id.stub_message_aud_content_desc);
						holder.contentImage = convertView.findViewById(de.syvolio.R.id.stub_message_aud_content);
					}
					// The message is expected as fields split by '#', with the second holding the
					// duration in seconds: 125 gives "2:05". A missing or non-numeric field is
					// only printed, and the text keeps its previous value.
					String str[] = currentMessage.split("#");
					try {
						int duration_sec = Integer.parseInt(str[1]);
						DecimalFormat decimalFormat2 = new DecimalFormat("00");
						holder.timeView.setText(duration_sec/60 + ":" + decimalFormat2.format(duration_sec%60));
					} catch (Exception e) {
						e.printStackTrace();
					}
					holder.contentImage.setOnClickListener(this);
				} else if (currentType == EMessagetype.CHAT_MESSAGE_VID.getContentType()) {
					if (!headerDrawn) {
						if (currentIncoming == 1)
							viewStub.setLayoutResource(de.syvolio.R.layout.stub_message_pic_in);
						else
							viewStub.setLayoutResource(de.syvolio.R.layout.stub_message_pic_out);
						viewStub.inflate();
						holder.statusIcon = convertView.findViewById(de.syvolio.R.id.stub_message_pic_content);
						holder.progressBar = convertView.findViewById(de.syvolio.R.id.chat_progress_layout_progress);
						holder.playImage = convertView.findViewById(de.syvolio.R.id.chat_progress_layout_image_play);
						holder.playImage.setVisibility(View.VISIBLE);
						if (currentIncoming == 0)
							holder.percentageBar = convertView.findViewById(de.syvolio.R.id.chat_progress_layout_arc_progress);
					}
					holder.statusIcon.setOnLongClickListener(this);
					holder.statusIcon.setOnClickListener(this);
					if (holder.pictureLoader != null)
						holder.pictureLoader.cancel();
					holder.pictureLoader = new ParallelAsyncPictureLoader(getAppContext(), holder.statusIcon, holder.progressBar, currentMessage, chatCallback, false);
					if ((statusType == -40 || statusType == -20) && holder.percentageBar != null && !holder.percentageBar.isActivated()) {
						holder.percentageBar.updateProgress(true, getCursor().getLong(packetIdColumn));
					} else if (holder.percentageBar != null && holder.percentageBar.isActivated()) {
						holder.percentageBar.updateProgress(false, getCursor().getLong(packetIdColumn));
					}
					chatHelper.submit(holder.pictureLoader);
				} else if (currentType == -16) {
					// file size notice
					if (!headerDrawn) {
						if (currentIncoming == 1)
							viewStub.setLayoutResource(de.syvolio.R.layout.stub_message_size_in);
						else
							viewStub.setLayoutResource(de.syvolio.R.layout.stub_message_size_out);
						viewStub.inflate();
						holder.contentImage = convertView.findViewById(de.syvolio.R.id.stub_message_size_content);
						holder.timeView = convertView.findViewById(de.syvolio.R.id.stub_message_size_text);
						holder.sizeProgressBar = convertView.findViewById(de.syvolio.R.id.stub_message_size_progressbar);
						
					} else {
						holder.contentImage.setVisibility(View.VISIBLE);
						holder.sizeProgressBar.setVisibility(View.INVISIBLE);
					}
					// The second '#' field is the size in bytes. Limits are strict: 1024 stays
					// "1024 B", 2048 becomes "2 kB", and 2500000 / 1048576 gives "2.38 MB" in an
					// English locale.
					String str[] = currentMessage.split("#");
					long size = Long.parseLong(str[1]);
					String suffix = str[1] + " B";
					if (size > (1024*1024)) {
						suffix = format.format((float) (size / (1024f*1024f))) + " MB";
					} else if (size > 1024) {
						suffix = format.format(size / 1024f) + " kB";
					}
					holder.timeView.setText(suffix);
					holder.contentImage.setOnClickListener(this);
					holder.sizeProgressBar.setOnClickListener(this);
				} else if (currentType == EMessagetype.CHAT_MESSAGE_VCARD.getContentType()) {
					if (!headerDrawn) {
						if (currentIncoming == 1)
							viewStub.setLayoutResource(de.syvolio.R.layout.stub_message_contact_in);
						else
							viewStub.setLayoutResource(de.syvolio.R.layout.stub_message_contact_out);
						viewStub.inflate();
						holder.timeView = convertView.findViewById(de.syvolio.R.id.stub_message_contact_name);
						holder.contentImage = convertView.findViewById(de.syvolio.R.id.stub_message_contact_content);
					}
					String vcardText = loadVCardText(currentMessage);
					holder.timeView.setText(String.format(getAppContext().getString(de.syvolio.R.string.activity_chat_vcard_message), vcardText, "vcf"));
					holder.contentImage.setOnClickListener(this);
				} else if (currentType == EMessagetype.CHAT_MESSAGE_FILE.getContentType()) {
					if (!headerDrawn) {
						if (currentIncoming == 1)
							viewStub.setLayoutResource(de.syvolio.R.layout.stub_message_file_in);
						else
							viewStub.setLayoutResource(de.syvolio.R.layout.stub_message_file_out);
						viewStub.inflate();
						holder.timeView = convertView.findViewById(de.syvolio.R.id.stub_message_file_description);
						holder.contentImage = convertView.findViewById(de.syvolio.R.id.stub_message_file_content);
					}
					String filename = currentMessage;
					// The text after the last '/' is shown: "a/b/c.pdf" gives "c.pdf". A string
					// made only of slashes splits into no parts, and the catch keeps the full
					// text.
					try {
						filename = filename.split("/")[currentMessage.split("/").length-1];
					} catch (Exception e) {
						//no valid filename, so take full text.
					}
					holder.timeView.setText(filename);
					holder.contentImage.setOnClickListener(this);
				} else if (currentType == EMessagetype.CHAT_MESSAGE_GPS.getContentType()) {
					if (!headerDrawn) {
						if (currentIncoming == 1)
							viewStub.setLayoutResource(de.syvolio.R.layout.stub_message_gps_in);
						else
							viewStub.setLayoutResource(de.syvolio.R.layout.stub_message_gps_out);
						viewStub.inflate();
						holder.timeView = convertView.findViewById(de.syvolio.R.id.stub_message_gps_description);
						holder.contentImage = convertView.findViewById(de.syvolio.R.id.stub_message_gps_content);
					}
					holder.timeView.setText(SecomHelpers.parseLocation(currentMessage).getLabel());
					holder.contentImage.setOnClickListener(this);
				} else if (currentType == -32) {
					// call entry
					if (!headerDrawn) {
						if (currentIncoming == 1)
							viewStub.setLayoutResource(de.syvolio.R.layout.stub_message_call_in);
						else
							viewStub.setLayoutResource(de.syvolio.R.layout.stub_message_call_out);
						viewStub.inflate();
						holder.contentImage = convertView.findViewById(de.syvolio.R.id.stub_message_call_content);
						holder.callStatusText = convertView.findViewById(de.syvolio.R.id.stub_message_call_status);
						holder.timeView = convertView.findViewById(de.syvolio.R.id.stub_message_call_content_desc);
						holder.callSetText = convertView.findViewById(de.syvolio.R.id.stub_message_call_content_set);
						holder.contentImage.setOnLongClickListener(this);
					}
					// Status 20 is a lost call and 21 an aborted one, both hiding the duration; 22
					// is an ended call and shows the message as its duration. Other statuses leave
					// the views as a recycled row had them.
					if (statusType == 20) {
						holder.callStatusText.setText(getAppContext().getResources().getString(de.syvolio.R.string.chat_call_lost));
						holder.callStatusText.setTextColor(SeComResources.getColor(getAppContext(), de.syvolio.R.color.chOrange));
						holder.callSetText.setVisibility(View.INVISIBLE);
						holder.timeView.setVisibility(View.INVISIBLE);
					} else if (statusType == 22) {
						holder.callStatusText.setText(getAppContext().getResources().getString(de.syvolio.R.string.chat_call_end));
						holder.callStatusText.setTextColor(SeComResources.getColor(getAppContext(), de.syvolio.R.color.chGreen));
						holder.timeView.setText(currentMessage);
						holder.callSetText.setVisibility(View.VISIBLE);
						holder.timeView.setVisibility(View.VISIBLE);
					} else if (statusType == 21) {
						holder.callStatusText.setText(getAppContext().getResources().getString(de.syvolio.R.string.chat_call_abort));
						holder.callStatusText.setTextColor(SeComResources.getColor(getAppContext(), de.syvolio.R.color.chRed));
						holder.callSetText.setVisibility(View.INVISIBLE);
						holder.timeView.setVisibility(View.INVISIBLE);
					}
					holder.contentImage.setOnClickListener(this);
				} 
				// Pictures and videos show the date inside the image area, so on first inflation
				// the holder's date view is swapped for the in-space one and the original is
				// hidden.
				if (!headerDrawn && (currentType == EMessagetype.CHAT_MESSAGE_PIC.getContentType() || currentType == EMessagetype.CHAT_MESSAGE_VID.getContentType())) {
					holder.messageView.setVisibility(View.GONE);
					holder.messageView = convertView.findViewById(de.syvolio.R.id.chat_progress_layout_text_date_inspace);
					holder.messageView.setVisibility(View.VISIBLE);
				}
				if (holder.messageView != null && currentDate != null && todayStart != null) {
					holder.text = showFullDate ? dateTimeFormat.format(currentDate): timeFormat.format(currentDate);
				}
			}
			// Only outgoing rows show a delivery status icon. The arc is switched off here too,
			// since a status change can rebind a row whose content block above was skipped.
			if (currentIncoming == 0) {
				ImageSpan s = createStatusIcon(statusType);
				if (holder.percentageBar != null && holder.percentageBar.isActivated() && statusType != -40 && statusType != -20) {
					holder.percentageBar.updateProgress(false, getCursor().getLong(packetIdColumn));
				}
				if (s != null) {
					Spannable str;
					int stop = 0;
					int start = 0;
					// The ImageSpan replaces a literal 'x' character. In inline sender style the
					// text becomes "Me | <date> x" and the span covers the last character;
					// otherwise it becomes "x <date>" and covers the first. The 'x' checks stop a
					// rebind of the same holder text from adding a second marker.
					if (SeComResources.isInlineSenderStyle(getAppContext())) {
						if (holder.text.charAt(holder.text.length()-1) != 'x') //status icon is not printed twice
							holder.text = "Me | " + holder.text +" x";
						str = EmojiProcessor.toSpannable(holder.text);
						start = holder.text.length() - 1;
						stop = (holder.text).length();	
					} else {
						if (holder.text.charAt(0) != 'x') //status icon is not printed twice
							str = new SpannableString("x " + holder.text);
						else 
							str = new SpannableString(holder.text);
						stop = 1;
					}
					str.setSpan(s, start, stop, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					holder.messageView.setText(str);
				} else {
					// Without a status icon, addSenderPrefix gets null for outgoing rows and the
					// partner for incoming ones.
					holder.messageView.setText(addSenderPrefix(null, holder.text));
				}
			} else if (currentIncoming == 1) {
				holder.messageView.setText(addSenderPrefix(user, holder.text));
			}
			if (convertView.getId() != currentId) {
				if (currentType == EMessagetype.CHAT_MESSAGE_TEXT.getContentType()) {
					// placeholder text in the length of the date line
					String dateFormat;
					// The placeholder is as long as the date line: outgoing rows get three extra
					// leading characters, and a full date gives a longer pattern. With
					// self-destruct on, a second placeholder sized for the expiry is added.
					if (currentIncoming == 0)
						dateFormat = showFullDate ? "---LL.LL.LLLL LL:LL" : "---LL:LL";	
					else
						dateFormat = showFullDate ? "LL.LL.LLLL LL:LL" : "LL:LL";	
					SpannableStringBuilder builder = new SpannableStringBuilder(dateFormat);
					builder.setSpan(colorSpan, 0, dateFormat.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					holder.timeView.append(builder);
					if (selfDestructTime != null) {
						String expiry = " | LLL:LLL";
						builder = new SpannableStringBuilder(expiry);
						builder.setSpan(colorSpan, 0, expiry.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						holder.timeView.append(builder);
					}
				}
			}
			if (selfDestructTime != null) {
				holder.expiryTime = selfDestructTime;
				holder.sentTime = currentDate;
			}
			// The list is shared with other code of the adapter, so adding happens under its lock.
			synchronized (viewHolders) {
				viewHolders.add(holder);
			}
			// Stored so a later bind of the same message id skips the content block; the status is
			// kept in a keyed tag beside the holder tag.
			convertView.setId(currentId);
			convertView.setTag(de.syvolio.R.id.chat_progress_status, statusType);
		} catch (Exception e) {
			// Any failure while binding is logged, and whatever convertView holds at that point is
			// returned.
			AppLog.d("ChatProgressListAdapter", "getView", e);
		}
		return convertView;
	}

	@Override
	protected IChat getChat() {
		// The chat is the one-to-one user passed to the constructor.
		return user;
	}
}
