/*
 * Renders the rows of a group chat. The base class prepares each row and exposes the current
 * message's fields, and this class either returns that prepared row or builds an incoming,
 * outgoing or system row. System rows turn short control codes into readable notices. Regular rows
 * inflate a type-specific stub the first time a view is built, fill it with text, picture, video,
 * audio, file, location or contact content, then add the sender name, the time with a status icon,
 * and width placeholders. Each holder is added to a shared list, and the view is stamped with the
 * message id and status for the next bind.
 */
package de.cytelin.secom.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import de.syvolio.R;
import de.syvolio.callback.Condition;
import de.syvolio.callback.TextCallback;
import de.syvolio.callback.ViewStateCallback;
import de.syvolio.chat.EmojiProcessor;
import de.syvolio.misc.ColorPalette;
import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.basics.ParallelAsyncPictureLoader;
import de.cytelin.secom.basics.SecomHelpers;
import de.cytelin.secom.messaging.impl.EMessagetype;
import de.cytelin.secom.wrapper.cp2psl.IChat;
import de.cytelin.secom.wrapper.cp2psl.IMultiChat;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.sql.Timestamp;
import java.text.DecimalFormat;

/**
 * List adapter for the messages of a multi-user chat.
 */
@SuppressLint("SimpleDateFormat")
public class MucProgressListAdapter extends BasicProgressListAdapter {
	// gives each sender a name colour
	private static ColorPalette colorHelper;
	
	/**
	 * The group chat this adapter shows, handed back through getChat.
	 */
	private final IMultiChat chat;
	
	/**
	 * Adds the sender name label, the file icon and the video play overlay to the base holder's
	 * views.
	 */
	class ProgressViewHolder extends ViewHolder {
		TextView nameView;
		ImageView fileImage;
		ImageView playIcon;
	}
	
	public MucProgressListAdapter(Activity context, Cursor cursor,
			IMultiChat chat, TextCallback dateCallback, ViewStateCallback messageActionListener, Condition isScrolling) {
		super(context, cursor, 0, dateCallback, messageActionListener, isScrolling);
		this.chat = chat;
		// The palette is static, so it is created by the first adapter built and then shared by
		// all later ones. The sender column lookup that follows throws if the cursor has no
		// "userid" column.
		if (colorHelper == null)
			colorHelper = new ColorPalette();
		
		// column index of the sender
		senderIdColumn = getCursor().getColumnIndexOrThrow("userid");
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		try {
			// first we get the view from super and check if it was a regular 
			// message or progress layout or date headline ...
			
			View preParedView = super.prepareRow(position, view);
			// if it was other than regular message or no view part of our duty is over
			if (preParedView != null && currentIncoming != 2)
				return preParedView;
			
			// The value of currentIncoming chooses the layout: 1 for incoming, 0 for outgoing and
			// 2 for a system notice.
			ProgressViewHolder rowHolder;
			if (view != null) {
				// A recycled view is taken to already hold its inflated stub. headerDrawn
				// therefore makes every stub step below be skipped, and the holder's stored views
				// are reused.
				rowHolder = (ProgressViewHolder)view.getTag();
				headerDrawn = true;
			} else {
				rowHolder=new ProgressViewHolder();
				switch (currentIncoming){
				case 1: 
					view = inflater.inflate(R.layout.muc_progress_layout_in, parent, false);
					// With the inline sender style the separate name label is never looked up, so
					// nameView stays null and the sender-name block below is skipped.
					if (!SeComResources.isInlineSenderStyle(getAppContext()))
					  rowHolder.nameView = view.findViewById(R.id.muc_progress_layout_text_name);
					break;
				case 0:
					view = inflater.inflate(R.layout.muc_progress_layout_out, parent, false);
					break;
				case 2:
					view = inflater.inflate(R.layout.chat_progress_layout_system, parent, false);
					break;
				}
				// System rows get no tag, so a recycled system view yields a null holder. The
				// system branch below never touches the holder.
				if (currentIncoming != 2) {
					rowHolder.messageView = view.findViewById(R.id.muc_progress_layout_text_date);
					view.setTag(rowHolder);
				}
			}

			// set up the long click listener for the context menu
			if (currentIncoming != 2 && (currentType == EMessagetype.CHAT_MESSAGE_TEXT.getContentType() ||
					currentType == EMessagetype.CHAT_MESSAGE_PIC.getContentType() || 
					currentType == EMessagetype.CHAT_MESSAGE_VID.getContentType() || 
					currentType == EMessagetype.CHAT_MESSAGE_AUD.getContentType() || 
					currentType == EMessagetype.CHAT_MESSAGE_VCARD.getContentType() || 
					currentType == EMessagetype.CHAT_MESSAGE_GPS.getContentType()) 
					|| currentType == EMessagetype.CHAT_MESSAGE_FILE.getContentType())
				view.setOnLongClickListener(this);
			
			// A sender id of 0 marks the local user. The name label and the "_self" notice texts
			// key on that value.
			int senderId = getCursor().getInt(senderIdColumn);
			
			// A lowest position of 0 turns highlighting off, and the background is left as it is.
			if (getLowestPosition() != 0) {
				// Rows with an id at or above the lowest position count as new and get the
				// highlight. Older rows are reset to no background, so a recycled view does not
				// keep an old highlight.
				if (currentId >= getLowestPosition()) {
					// set color if it is a new message
					if (currentIncoming == 1 && !SeComResources.hidesNewMessageHighlight(getAppContext())) {
						view.setBackgroundResource(R.drawable.new_message_background_in);
					}
					else if (currentIncoming == 0 && !SeComResources.hidesNewMessageHighlight(getAppContext())) {
						view.setBackgroundResource(R.drawable.new_message_background_out);
					}
				} else {
					view.setBackgroundResource(0);
				}
			}
			
			if (currentIncoming == 2) {
				String message = "";
				// Text of three or more characters is shown verbatim. Only shorter text is read as
				// a numeric control key.
				if(currentMessage.length() > 2) {
					message = currentMessage;
				} else {
					int controlKey = -1;
					try {
						// Non-numeric short text makes parseInt throw. The catch shows that text
						// as it is, and controlKey stays -1, which matches no case below.
						controlKey = Integer.parseInt(currentMessage);
						// self-destruct notices carry the sender in the message and the event in the type
						if(currentType == 70 || currentType == 71 || currentType == 72)
							controlKey = currentType;
					} catch(Exception ex) {
						message = currentMessage;
					}
					
					// The key picks the notice. For example "10" from user 7 gives that user's
					// name followed by the muc_user_add text. Keys 2, 65 and 66, and any unlisted
					// key, leave the message empty.
					if(controlKey == 10)
						message = getUserName(senderId) + " " + getAppContext().getString(R.string.muc_user_add);
					
					else if(controlKey == 16) {
						// Changes made by the local user (id 0) use the first-person "_self"
						// strings and no name.
						if(senderId == 0)
							message = getAppContext().getString(R.string.muc_admin_changed_self);
						else 
							message = getUserName(senderId) + " " + getAppContext().getString(R.string.muc_admin_add);
					} else if(controlKey == 14) {
						if(senderId == 0)
							message = getAppContext().getString(R.string.muc_desc_changed_self);
						else 
							message = getUserName(senderId) + " " + getAppContext().getString(R.string.muc_desc_changed);
					} else if(controlKey == 12) {
						if(senderId == 0)
							message = getAppContext().getString(R.string.muc_pic_changed_self);
						else 
							message = getUserName(senderId) + " " + getAppContext().getString(R.string.muc_pic_changed);
					} else if(controlKey == 13) {
						if(senderId == 0)
							message = getAppContext().getString(R.string.muc_title_changed_self);
						else 
							message = getUserName(senderId) + " " + getAppContext().getString(R.string.muc_title_changed);
					} else if(controlKey == 11)
						message = getUserName(senderId) + " " + getAppContext().getString(R.string.muc_user_remove);
					else if(controlKey == 2) {}
					else if(controlKey == 15)
						message = getUserName(senderId) + " " + getAppContext().getString(R.string.muc_user_kicked);
					else if(controlKey == 65 || controlKey == 66) {}
					else if(controlKey == 70) {
						// For types 70 to 72 the message text is the id of the user who acted. For
						// example "5" with type 70 fills selfdestruct_activate with user 5's name,
						// and "0" gives the self variant.
						int senderSend = Integer.parseInt(currentMessage);
						if(senderSend == 0)
							message = getAppContext().getString(R.string.selfdestruct_activate_self);
						else
							message = String.format(getAppContext().getString(R.string.selfdestruct_activate), getUserName(senderSend));

					} else if(controlKey == 71) {
						int senderSend = Integer.parseInt(currentMessage);
						if(senderSend == 0)
							message = getAppContext().getString(R.string.selfdestruct_deactivate_self);
						else
							message = String.format(getAppContext().getString(R.string.selfdestruct_deactivate), getUserName(senderSend));

					} else if(controlKey == 72) {
						int senderSend = Integer.parseInt(currentMessage);
						if(senderSend == 0)
							message = getAppContext().getString(R.string.selfdestruct_changed_self);
						else
							message = String.format(getAppContext().getString(R.string.selfdestruct_changed), getUserName(senderSend));
					}	
					}
				// System rows return here, before the holder, status and timestamp handling below.
				TextView messageView = view.findViewById(R.id.chat_progress_layout_system_text);
				messageView.setText(message);
				// Stores the message id on the view, the same way as at the end of regular rows.
				view.setId(currentId);
				return view;
			}
			
			// Cleared on every bind, and set again at the end only when this message has a
			// self-destruct time.
			rowHolder.expiryTime = null;
			int intStatus = getCursor().getInt(statusColumn);
			rowHolder.statusType = intStatus;
			
			// Null for recycled views, which is safe because each branch only uses the stub when
			// headerDrawn is false.
			ViewStub layoutStub = headerDrawn ? null : (ViewStub)view.findViewById(R.id.progress_layout_view_stub);
			
			if(currentType == EMessagetype.CHAT_MESSAGE_TEXT.getContentType()) {
		  	if (!headerDrawn) {
					if (currentIncoming == 1)
						layoutStub.setLayoutResource(R.layout.stub_message_text_in);
					else 
						layoutStub.setLayoutResource(R.layout.stub_message_text_out);
					
					// inflate the stub
			  	layoutStub.inflate();
					rowHolder.timeView = view.findViewById(R.id.stub_message_text_content);
		  	}

		  	// decode the message
          if (currentMessage != null) {
	          // A trailing space is added before emoji replacement.
	          rowHolder.timeView.setText(EmojiProcessor.replaceWithEmoji(currentMessage + " ", getAppContext()));
          }
          
          rowHolder.timeView.setOnLongClickListener(this);
          // Some resource setups draw incoming text in white. Outgoing rows keep their layout
          // colour.
          if(SeComResources.usesLightIncomingText(getAppContext()) && currentIncoming == 1) {
        	  rowHolder.timeView.setTextColor(getAppContext().getResources().getColor(R.color.white));
          }
			} 
			else if(currentType == EMessagetype.CHAT_MESSAGE_PIC.getContentType()) {
				if (!headerDrawn) {
					if (currentIncoming == 1)
						layoutStub.setLayoutResource(R.layout.stub_message_pic_in);
					else 
						layoutStub.setLayoutResource(R.layout.stub_message_pic_out);
					
					// inflate the stub
			  	layoutStub.inflate();
					// For pictures, statusIcon holds the image view, and progressBar is the
					// loader's progress indicator.
					rowHolder.statusIcon = view.findViewById(R.id.stub_message_pic_content);
					rowHolder.progressBar = view.findViewById(R.id.chat_progress_layout_progress);
					// The arc progress view exists only in outgoing rows, so incoming holders keep
					// a null percentageBar and skip the progress updates.
					if (currentIncoming == 0) {
						rowHolder.percentageBar = view.findViewById(R.id.muc_progress_layout_arc_progress);
					}
		  	}
		  	
		  	rowHolder.statusIcon.setOnLongClickListener(this);
		  	rowHolder.statusIcon.setOnClickListener(this);
		  	
		  	// load up the pic asynchronously in the background
		  	if (rowHolder.pictureLoader != null)		  		
			  	rowHolder.pictureLoader.cancel();
		  	// Any earlier loader on this holder is cancelled first, so the holder drives a single
		  	// load for the message it now shows.
		  	rowHolder.pictureLoader = new ParallelAsyncPictureLoader(getAppContext(), rowHolder.statusIcon, rowHolder.progressBar, currentMessage, chatCallback);
		  	// Statuses -40 and -20 start tracking the packet's progress on an idle bar. Any other
		  	// status stops tracking on a bar that is still active.
		  	if ((intStatus == -40 || intStatus == -20) && rowHolder.percentageBar != null && !rowHolder.percentageBar.isActivated()) {
		  		rowHolder.percentageBar.updateProgress(true, getCursor().getLong(packetIdColumn));
		  	} else if (rowHolder.percentageBar != null && rowHolder.percentageBar.isActivated()) {
		  		rowHolder.percentageBar.updateProgress(false, getCursor().getLong(packetIdColumn));
		  	}
		  	
		  	// The loader is only submitted after the progress bar state is set.
		  	chatHelper.submit(rowHolder.pictureLoader);
			}
			else if (currentType == EMessagetype.CHAT_MESSAGE_VID.getContentType()) {
				if (!headerDrawn) {
					if (currentIncoming == 1)
						layoutStub.setLayoutResource(R.layout.stub_message_pic_in);
					else
						layoutStub.setLayoutResource(R.layout.stub_message_pic_out);
					
					// inflate the stub
			  	layoutStub.inflate();
					rowHolder.statusIcon = view.findViewById(R.id.stub_message_pic_content);
					rowHolder.progressBar = view.findViewById(R.id.muc_progress_layout_progress);
					// Videos reuse the picture stub but show the play overlay and pass false to
					// the loader. Their progress view comes from the muc layout id, not the chat
					// one.
					rowHolder.playIcon = view.findViewById(R.id.muc_progress_layout_image_play);
			  	rowHolder.playIcon.setVisibility(View.VISIBLE);
					if (currentIncoming == 0) {
						rowHolder.percentageBar = view.findViewById(R.id.muc_progress_layout_arc_progress);
					}
		  	}
					
	  	  // set up the click listeners
	  	  rowHolder.statusIcon.setOnLongClickListener(this);
	  	  rowHolder.statusIcon.setOnClickListener(this);

	  	  if (rowHolder.pictureLoader != null)
		  	  rowHolder.pictureLoader.cancel();
			  rowHolder.pictureLoader = new ParallelAsyncPictureLoader(getAppContext(), rowHolder.statusIcon, rowHolder.progressBar, currentMessage, chatCallback, false);
			  if ((intStatus == -40 || intStatus == -20) && rowHolder.percentageBar != null && !rowHolder.percentageBar.isActivated()) {
				  rowHolder.percentageBar.updateProgress(true, getCursor().getLong(packetIdColumn));
			  } else if (rowHolder.percentageBar != null && rowHolder.percentageBar.isActivated()) {
				  rowHolder.percentageBar.updateProgress(false, getCursor().getLong(packetIdColumn));
			  }
		
			  chatHelper.submit(rowHolder.pictureLoader);
			}
			else if(currentType == EMessagetype.CHAT_MESSAGE_AUD.getContentType()) {
				if (!headerDrawn) {
					if (currentIncoming == 1) 
						layoutStub.setLayoutResource(R.layout.stub_message_aud_in);
					else 
						layoutStub.setLayoutResource(R.layout.stub_message_aud_out);
					
					// inflate the stub
			  	layoutStub.inflate();
					rowHolder.timeView = view.findViewById(R.id.stub_message_aud_content_desc);
					rowHolder.statusIcon = view.findViewById(R.id.stub_message_aud_content);
		  	}
				
		  	// The message is '#'-separated, and field 1 is the duration.
		  	String[] messageData = currentMessage.split("#");
  
	  	  // the second field holds the duration in seconds, shown as m:ss
	  	  try {
	  	  	// For example, 125 seconds gives "2:05". A missing or non-numeric field is caught and
	  	  	// leaves the label as it was.
	  	  	int duration = Integer.parseInt(messageData[1]);
	  	  	//to display duration with a two digit Seconds field
	  	  	DecimalFormat f = new DecimalFormat("00");	  	  		
	  	  	rowHolder.timeView.setText((duration / 60) + ":" + f.format(duration % 60));
	  	  	
	  	  } catch (Exception e) {
	  	  	e.printStackTrace();
	  	  }
	  	  
	  	  // The play icon is chosen by direction, and a tap is handled by this adapter's click
	  	  // listener.
	  	  if (currentIncoming == 1)
	  	  	rowHolder.statusIcon.setImageResource(R.drawable.stub_message_aud_play_in);
	  	  else
	  	  	rowHolder.statusIcon.setImageResource(R.drawable.stub_message_aud_play);
	  	  
	  	  rowHolder.statusIcon.setOnClickListener(this);
			}
			else if(currentType == EMessagetype.CHAT_MESSAGE_FILE.getContentType()){
				if (!headerDrawn) {
					if (currentIncoming == 1) 
						layoutStub.setLayoutResource(R.layout.stub_message_file_in);
					else 
						layoutStub.setLayoutResource(R.layout.stub_message_file_out);
					
					// inflate the stub
					layoutStub.inflate();
					rowHolder.timeView = view.findViewById(R.id.stub_message_file_description);
					rowHolder.fileImage = view.findViewById(R.id.stub_message_file_content);
				}

				String messageDecoded = currentMessage;

				// The text "a/b/report.pdf" shows as "report.pdf". A trailing slash is dropped by
				// split, so "a/dir/" shows "dir".
				try {
					// show only the last element of the slash-delimited path
					messageDecoded = messageDecoded.split("/")[messageDecoded.split("/").length-1];
				} catch (Exception e) { }
				
				rowHolder.timeView.setText(messageDecoded);

				// set up the click listener
				rowHolder.fileImage.setOnClickListener(this);
			}
			else if(currentType == EMessagetype.CHAT_MESSAGE_GPS.getContentType()) {
				if (!headerDrawn) {
					if (currentIncoming == 1) 
						layoutStub.setLayoutResource(R.layout.stub_message_gps_in);
					else
						layoutStub.setLayoutResource(R.layout.stub_message_gps_out);
					
					// inflate the stub
			  	layoutStub.inflate();
					rowHolder.timeView = view.findViewById(R.id.stub_message_gps_description);
					rowHolder.statusIcon = view.findViewById(R.id.stub_message_gps_content);
				} 
				
				// The label comes from the parsed location. Rendering the location is left to the
				// click handler.
				rowHolder.timeView.setText(SecomHelpers.parseLocation(currentMessage).getLabel());
	  	  rowHolder.statusIcon.setOnClickListener(this);
			}			
			else if(currentType == EMessagetype.CHAT_MESSAGE_VCARD.getContentType()) {
				if (!headerDrawn) {
					if (currentIncoming == 1) 
						layoutStub.setLayoutResource(R.layout.stub_message_contact_in);
					else 
						layoutStub.setLayoutResource(R.layout.stub_message_contact_out);
					
					// inflate the stub
			  	layoutStub.inflate();
					rowHolder.statusIcon = view.findViewById(R.id.stub_message_contact_content);
					rowHolder.timeView = view.findViewById(R.id.stub_message_contact_name);
		  	}
				
		  	// The contact text is the name taken from the vCard payload, placed in a format string
		  	// with the "vcf" extension.
		  	rowHolder.timeView.setText(String.format(getAppContext().getString(R.string.activity_chat_vcard_message), loadVCardText(currentMessage), "vcf"));
  	  
	  	  rowHolder.statusIcon.setOnClickListener(this);
			}
			
			// Pictures and videos show the time inside the media area. The holder's messageView is
			// switched to that in-space view once, and recycled holders keep the switched
			// reference.
			if (!headerDrawn  && (currentType == EMessagetype.CHAT_MESSAGE_PIC.getContentType() ||
					currentType == EMessagetype.CHAT_MESSAGE_VID.getContentType())) {
				rowHolder.messageView.setVisibility(View.GONE);
				rowHolder.messageView = view.findViewById(R.id.muc_progress_layout_text_date_inspace);
				rowHolder.messageView.setVisibility(View.VISIBLE);
			} 
			
			// Only other people's messages with a name label get a name. For pictures the label is
			// moved to the inlay view over the image.
			if (senderId != 0 && rowHolder.nameView != null) {
				if (currentType == EMessagetype.CHAT_MESSAGE_PIC.getContentType()) {
					rowHolder.nameView.setVisibility(View.GONE);
					rowHolder.nameView = view.findViewById(R.id.muc_progress_layout_text_name_inlay);
					rowHolder.nameView.setVisibility(View.VISIBLE);
				}
				IChat sender = MainActivityClass.getDatabase(getAppContext()).getUserTable().getUserById(senderId);
				// The name colour is derived from the sender's id through the shared palette.
				rowHolder.nameView.setTextColor(colorHelper.getColor(getAppContext(), sender.getId()));
				rowHolder.nameView.setText(sender.getName());
			}
			
			// format the message time
			if (rowHolder.messageView != null && currentDate != null && todayStart != null) {
				
				// showFullDate chooses between date plus time and time only.
				rowHolder.text = showFullDate ? dateTimeFormat.format(currentDate) : timeFormat.format(currentDate);
			
				// Only outgoing rows (0) carry a status icon. Incoming rows get the sender prefix
				// instead.
				if ((currentIncoming == 0)) {
					// this drawable represents the status of message being processed
					ImageSpan statusIcon = createStatusIcon(intStatus);
					
					// A bar still running after the status has left -40 and -20 is stopped here as
					// well.
					if (rowHolder.percentageBar != null && rowHolder.percentageBar.isActivated() &&
						(intStatus != -40 && intStatus != -20)) {
						rowHolder.percentageBar.updateProgress(false, getCursor().getLong(packetIdColumn));
					}
					
					// The status icon is an ImageSpan that replaces a single placeholder 'x' in
					// the time text.
					if (statusIcon != null) {
						// put status icon into text
						Spannable builtSpannable;
						int startPosition = 0;
						int endPosition = 1;
						
						// Inline style puts the icon last. For example "12:30" becomes "Me | 12:30
						// x", and the span covers the final 'x'.
						if (SeComResources.isInlineSenderStyle(getAppContext())) {
						  // wrap the time as "Me | <time> x" with the icon at the end
							if (rowHolder.text.charAt(rowHolder.text.length() - 1) != 'x') {
								// The 'x' check stops the prefix and suffix from being added a
								// second time to text that already ends in 'x'.
								rowHolder.text = "Me | " + rowHolder.text + " x";
						  }
							builtSpannable = EmojiProcessor.toSpannable(rowHolder.text);
						  // The span runs from length-1 to length, which covers just the trailing
						  // 'x'.
						  startPosition = rowHolder.text.length() - 1;
					    endPosition = rowHolder.text.length();
						
						}
						else {
							// the leading 'x' is replaced by the icon
							if (rowHolder.text.charAt(0) != 'x') {							
								// Default style puts the icon first. For example "12:30" becomes
								// "x 12:30", and the span keeps its default range of 0 to 1 over
								// the leading 'x'.
								builtSpannable = new SpannableString("x " + rowHolder.text);
							}
							else {
								builtSpannable = new SpannableString(rowHolder.text);
							}
						}
						
						builtSpannable.setSpan(statusIcon, startPosition, endPosition, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						rowHolder.messageView.setText(builtSpannable);
					} else {
						// With no status icon the time gets the same sender-prefix treatment as
						// incoming rows, with no sender.
						rowHolder.messageView.setText(addSenderPrefix(null, rowHolder.text));
					}
				} else {
					
					// need to get the user name
					ChatUser sender = MainActivityClass.getDatabase(getAppContext()).getUserTable().getUserById(senderId);
					
					// The sender is looked up again from the database to build the prefix.
					rowHolder.messageView.setText(addSenderPrefix(sender, rowHolder.text));
				}
			}
			
			// Placeholders are appended to text messages unless the view was last bound to this
			// same message id with stored status 3. Both values come from the tags set at the end
			// of this method.
			if (rowHolder.text != null && !rowHolder.text.isEmpty() && 
				(view.getId() != currentId 
					|| !Integer.valueOf(3).equals(view.getTag(R.id.chat_progress_status))) && 
				currentType == EMessagetype.CHAT_MESSAGE_TEXT.getContentType()) {
				
				// append placeholder text sized like the timestamp
				CharSequence spaceText;
				
				// Outgoing placeholders are three characters longer than incoming ones.
				if (currentIncoming == 0) {
					if (showFullDate)
						spaceText = "---LL.LL.LLLL LL:LL";
					else 
						spaceText = "---LL:LL";
				} else {
					if (showFullDate)
						spaceText = "LL.LL.LLLL LL:LL";
					else 
						spaceText = "LL:LL";
				}
				
				// colorSpan is applied over the whole placeholder.
				SpannableStringBuilder spanTimestamp = new SpannableStringBuilder(spaceText); 
				spanTimestamp.setSpan(colorSpan, 0, spaceText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				rowHolder.timeView.append(spanTimestamp);
				
				// A self-destruct message gets a second placeholder for its countdown.
				if (selfDestructTime != null)
				{
					CharSequence spaceSelfDest = " | LLL:LLL";
					
					SpannableStringBuilder spanSefDestruct = new SpannableStringBuilder(spaceSelfDest); 
					spanSefDestruct.setSpan(colorSpan, 0, spaceSelfDest.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					rowHolder.timeView.append(spanSefDestruct);
					
				}
			} 
			
			// The holder keeps the expiry and sent times together.
			if(selfDestructTime != null) {
				// initialize the selfDestruct's expiry time
				rowHolder.expiryTime = selfDestructTime;
				rowHolder.sentTime = currentDate;
			}
			
			// Holders are added under the list's own monitor. A holder is added again on every
			// bind.
			synchronized (viewHolders) { viewHolders.add(rowHolder); }
			
			// The id and status stored here are read by the placeholder check on the next bind of
			// this view.
			view.setId(currentId);
			view.setTag(R.id.chat_progress_status, intStatus);
		} catch (Exception e) {
			// Any failure is logged, and the view is returned as far as it was built.
			AppLog.d("MucProgressListAdapter", "getView", e);
		}
		return view;
	}
	
	@Override
	protected void onMessageRequested(View source) {
	}
	
	@Override
	protected IChat getChat() {
		// Returns the chat given to the constructor.
		return chat;
	}
}
