/*
 * Manages a keyboard window holding emojis, attachment buttons and call controls, and forwards
 * each button to a SmileyKeyboardCallbacks handler. The emoji grid shows one category at a time.
 * Horizontal swipes on the grid and showChooserAt switch categories through showChooser. The
 * recently used list is read from the chat database usage counters once and cached. Picking an
 * emoji inserts its text with an image span at the cursor and increases its usage count. show and
 * hideKeyboard size the window and, when embedded, a host container; the call methods update
 * push-to-talk colours, caller lists and the talking user's name and avatar.
 */
package de.cytelin.secom.smiley;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.syvolio.R;
import de.syvolio.chat.Category;
import de.syvolio.chat.Emoji;
import de.syvolio.chat.SmileyKeyboardCallHandler;
import de.syvolio.chat.SmileyKeyboardCallbacks;
import de.syvolio.database.ChatDatabase;
import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.MainBasicActivityClass;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.SeComPrefs;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.adapter.CallListAdapter;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.customviews.SquareImageView;
import de.cytelin.secom.wrapper.cp2psl.IChat;
import de.cytelin.secom.wrapper.cp2psl.impl.CallList;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.util.ArrayList;

/**
 * Emoji and attachment keyboard shown in a bottom-anchored dialog window. Optional push-to-talk
 * call controls are added when the handler is a SmileyKeyboardCallHandler.
 */
public class SmileyKeyboard implements View.OnClickListener {

	public enum CallState {SPEAKING, REQUEST, OVERRIDE, NOTSPEAKING};

	private final Context context;
	private final Activity activity;
	private final SmileyKeyboardCallbacks handler;
	/**
	 * Root of the keyboard layout; every control is looked up in it by id each time it is used.
	 */
	private final RelativeLayout keyboardView;
	private final WindowManager.LayoutParams windowParams;
	private final SmileyLayoutDialog dialog;
	private final RelativeLayout container;
	private final EditText inputField;
	/**
	 * Layout params of the host container, changed in place by show and hideKeyboard to reserve or
	 * release room.
	 */
	private final RelativeLayout.LayoutParams containerParams;
	/**
	 * Set by show and cleared by hideKeyboard, so a second hide does nothing.
	 */
	private boolean keyboardShown = false;
	private GridView smileyGrid;
	/**
	 * Category whose tab is highlighted; showChooser restores this tab's look before it highlights
	 * the next one.
	 */
	private Category currentChooser;
	/**
	 * Starting point for swipe navigation. showChooser sets it together with currentChooser, and
	 * the constructor already calls showChooser.
	 */
	private Category selectedChooser = null;
	/**
	 * Recently used emojis, loaded lazily by getSortedSmileys and then reused.
	 */
	private ArrayList<Emoji> sortedSmileys;
	private CallListAdapter callerAdapter = null;
	private CallListAdapter callerWaitAdapter = null;

	public SmileyKeyboard(final RelativeLayout keyboardView, Activity activity, Context context, EditText inputField, RelativeLayout container, ChatDatabase database, SmileyKeyboardCallbacks handler, boolean extended, boolean videoFunctionEnabled) {
		this.inputField = inputField;
		this.context = context;
		this.keyboardView = keyboardView;
		this.activity = activity;
		this.handler = handler;
		this.container = container;
		containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
		// The dialog is shown once so that its window and content view exist for configuring, and
		// is then dismissed until show is called.
		dialog = new SmileyLayoutDialog(activity, activity);
		dialog.show();
		dialog.setContentView(keyboardView);
		windowParams = dialog.getWindow().getAttributes();
		windowParams.gravity = Gravity.BOTTOM;
		windowParams.horizontalMargin = 0;
		windowParams.verticalMargin = 0;
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Touches outside the window reach the activity behind it, so the chat stays usable while
		// the keyboard is open; an outside touch also cancels the dialog.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setAttributes(windowParams);
		dialog.dismiss();

		keyboardView.findViewById(R.id.smiley_keyboard_sound).setOnClickListener(this);
		keyboardView.findViewById(R.id.smiley_keyboard_picture).setOnClickListener(this);
		keyboardView.findViewById(R.id.smiley_keyboard_gallery).setOnClickListener(this);
		keyboardView.findViewById(R.id.smiley_keyboard_contact).setOnClickListener(this);
		keyboardView.findViewById(R.id.smiley_keyboard_gps).setOnClickListener(this);
		keyboardView.findViewById(R.id.smiley_keyboard_video).setOnClickListener(this);
		keyboardView.findViewById(R.id.smiley_keyboard_video_gallery).setOnClickListener(this);
		keyboardView.findViewById(R.id.smiley_keyboard_file).setOnClickListener(this);
		//FIXME: sound is currently disabled
		keyboardView.findViewById(R.id.smiley_keyboard_sound).setVisibility(View.GONE);
		//prevent category bar navigation on whitelabel and if targeted on certain style
		if (isChooserHidden())
			keyboardView.findViewById(R.id.smiley_keyboard_chooser_1).setVisibility(View.GONE);

		if(SeComResources.isMobileIron(context))
			keyboardView.findViewById(R.id.smiley_keyboard_contact).setVisibility(View.GONE);
		setupSmileyGrid((GridView) keyboardView.findViewById(R.id.smiley_keyboard_smileys_grid), (ImageView) keyboardView.findViewById(R.id.smiley_keyboard_chooser_delete));

		keyboardView.findViewById(R.id.smiley_keyboard_selfdestruct).setOnClickListener(this);

		// The call button is wired when the keyboard is not extended, or when video is enabled and
		// the app is in offline mode; in all other cases it is hidden.
		if(!extended || (videoFunctionEnabled && SeComApplication.isOfflineMode()))
			keyboardView.findViewById(R.id.smiley_keyboard_call).setOnClickListener(this);
		else
			keyboardView.findViewById(R.id.smiley_keyboard_call).setVisibility(View.GONE);

		// Call controls exist wherever the call button is wired, and here the handler must be a
		// SmileyKeyboardCallHandler or the cast throws. Elsewhere callerAdapter stays null, which
		// updateCallLists and showCallerName dereference.
		if(!extended || (videoFunctionEnabled && SeComApplication.isOfflineMode())) {
			keyboardView.findViewById(R.id.smiley_keyboard_content_call_mute).setOnClickListener(this);
			SmileyKeyboardCallHandler keyboard = ((SmileyKeyboardCallHandler) handler);
			keyboardView.findViewById(R.id.smiley_keyboard_content_call_request).setOnTouchListener((v, event) -> onCallRequestTouch(v, event));
			keyboardView.findViewById(R.id.smiley_keyboard_content_call_cancel).setOnClickListener(this);

			// One adapter lists accepted callers and the other the waiting callers;
			// updateCallLists fills both.
			callerAdapter = new CallListAdapter(context, database, null);
			callerWaitAdapter = new CallListAdapter(context, database, null);
			RecyclerView callerView = keyboardView.findViewById(R.id.smiley_keyboard_content_call_caller);
			RecyclerView callerWaitView = keyboardView.findViewById(R.id.smiley_keyboard_content_call_caller_wait);
			LinearLayoutManager layoutManager = new LinearLayoutManager(context);
			LinearLayoutManager layoutManagerWait = new LinearLayoutManager(context);
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			layoutManagerWait.setOrientation(LinearLayoutManager.HORIZONTAL);
			callerView.setLayoutManager(layoutManager);
			callerWaitView.setLayoutManager(layoutManagerWait);
			callerView.setAdapter(callerAdapter);
			callerWaitView.setAdapter(callerWaitAdapter);
		}
	}

	/**
	 * Rows are read until the first row whose counter is 0, so only the leading run of used emojis
	 * is kept; position indexes into the given array. A null cursor gives null, which
	 * SmileyListAdapter shows as an empty grid.
	 */
	private static ArrayList<Emoji> loadSortedSmileys(Emoji[] smileys, Cursor cursor) {
		ArrayList<Emoji> sortedSmileys = new ArrayList<>();
		if (cursor != null) {
			while (cursor.moveToNext() && cursor.getInt(cursor.getColumnIndexOrThrow("counter")) != 0) {
				sortedSmileys.add(smileys[cursor.getInt(cursor.getColumnIndexOrThrow("position"))]);
			}
			return sortedSmileys;
		}
		return null;
	}

	/**
	 * Only reached from onClick after an instanceof check, so the cast holds there.
	 */
	private void toggleMute() {
		SquareImageView mute = keyboardView.findViewById(R.id.smiley_keyboard_content_call_mute);
		SmileyKeyboardCallHandler keyboard2 = (SmileyKeyboardCallHandler)handler;
		// The tag holds "1" (muted) or "0". Null, before the first toggle, is handled like "0".
		if(mute.getTag() == "1") {
			mute.setImageResource(R.drawable.ic_mic_black_24dp);
			mute.setTag("0");
			keyboard2.setOutputMuted(false);
		}
		else {
			mute.setImageResource(R.drawable.ic_mic_off_black_24dp);
			mute.setTag("1");
			keyboard2.setOutputMuted(true);
		}
	}

	/**
	 * True for whitelabel builds other than the Maple variant. Then the category tab is hidden,
	 * showChooser passes a null list to the grid, and the flag is handed to Category navigation.
	 */
	private boolean isChooserHidden(){
		 return (SeComResources.isWhitelabel(context) && !SeComResources.isWhitelabelMaple(context));
	}

	/**
	 * A null filter means all emojis. Any exception yields null instead of propagating.
	 */
	public static Cursor querySmileys(Context context, Emoji[] filter) {
		try {
			return MainActivityClass.getDatabase(context).loadSmileyUsage(filter != null ? filter : Emoji.values());
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Null when the handler has no call support, which turns push-to-talk into a no-op.
	 */
	private SmileyKeyboardCallHandler getCallHandler() {
		if (handler instanceof SmileyKeyboardCallHandler)
			return (SmileyKeyboardCallHandler)handler;
		else
			return null;
	}

	/**
	 * Loaded once. A failed or null load leaves the cache null, so the next call queries again;
	 * try-with-resources skips closing a null cursor.
	 */
	private ArrayList<Emoji> getSortedSmileys() {
		if (sortedSmileys == null) {
			Emoji[] smileys = Emoji.values();
			try (Cursor cursor = querySmileys(activity, smileys)) {
				sortedSmileys = loadSortedSmileys(smileys, cursor);
			}
			catch (Exception e) {
				AppLog.d("SmileyKeyboard", "getSortedSmileys", e);
			}
		}
		return sortedSmileys;
	}

	/**
	 * Holding the request button speaks: down starts push-to-talk, up or cancel stops it.
	 * Returning false leaves the event unconsumed for the button's own handling.
	 */
	private boolean onCallRequestTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startPushToTalk();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopPushToTalk();
				break;
		}
		return false;
	}

	/**
	 * The emoji comes from the view tag set by SmileyListAdapter. Its text goes in at the cursor
	 * with an image span over the next two chars, the width this code assumes for every emoji. The
	 * cursor then moves past it, for example from 5 to 7, and the usage count feeds a later load
	 * of the recent list.
	 */
	private void onSmileySelected(AdapterView parent, View view, int position, long id) {
		Emoji emoji = (Emoji) view.getTag();
		int index = inputField.getSelectionStart();
		Editable editable = inputField.getText();
		editable.insert(index, emoji.getUnicode());
		editable.setSpan(new ImageSpan(context, emoji.getPrimaryResId()), index, index + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		inputField.setText(editable);
		inputField.setSelection(index + 2);
		MainActivityClass.getDatabase(activity).countSmileyUse(emoji.getUnicode());
	}

	/**
	 * Removes the two chars before the cursor, which matches one inserted emoji. With the cursor
	 * at 0 or 1 the range is negative, so the delete throws and the error is only logged.
	 */
	private void onDeleteClicked(View view) {
		try {
			int index = inputField.getSelectionStart();
			Editable editable = inputField.getText();
			editable.delete(index - 2, index);
			inputField.setText(editable);
			inputField.setSelection(index - 2);
		} catch (Exception e) {
			AppLog.a("setSmileyGrid", e.getMessage());
		}
	}

	/**
	 * Starts on the recently used list when any usage is recorded, otherwise on the second
	 * category.
	 */
	private void setupSmileyGrid(GridView gridView, ImageView deleteView) {
		smileyGrid = gridView;
		Category chooser = MainActivityClass.getDatabase(context).hasSmileyUsage() ? null : Category.getSecond();
		showChooser(chooser);
		smileyGrid.setOnItemClickListener((parent, view, position, id) -> { onSmileySelected(parent, view, position, id); });
		deleteView.setOnClickListener(view -> { onDeleteClicked(view); });
		smileyGrid.setOnTouchListener(new View.OnTouchListener() {
			// A swipe must cover a third of the screen width; on a width of 1080 that is 360.
			final float tolerance = (float) (MainBasicActivityClass.getScreenWidth() / 3);
			float localDownChooserX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						localDownChooserX = event.getX();
						break;

					case MotionEvent.ACTION_UP:
						Category chooser;
						// The finger moved left by more than the tolerance, so the next category
						// is shown. Example: down at 800, up at 400, and 800 - 360 = 440 > 400.
						if (localDownChooserX - tolerance > event.getX()) {
							chooser = selectedChooser == null ? Category.getSecond() : Category.getNext(selectedChooser, isChooserHidden());
						}
						else if (localDownChooserX + tolerance < event.getX()) {
							chooser = selectedChooser == null ? Category.getLast() : Category.getPrevious(selectedChooser, isChooserHidden());
						}
						else {
							// Shorter moves reach return false, so the grid still treats them as
							// taps on an item.
							break;
						}
						selectedChooser = chooser;
						showChooser(selectedChooser);
						// Consuming the up event after a swipe keeps the grid from also treating
						// it as an item click.
						return true;
				}
				return false;
			}
		});
	}

	/**
	 * Null or index 0 selects the recently used list, and the first category's tab is highlighted
	 * for it.
	 */
	private void showChooser(Category chooser) {
		// Restores the previous tab to its label image and its normal background.
		if (currentChooser != null) {
			ImageView image = this.keyboardView.findViewById(currentChooser.getChooserId());
			image.setImageResource(currentChooser.getLabelResId());
			this.keyboardView.findViewById(currentChooser.getChooserId()).setBackgroundColor(SeComPrefs.getThemeColor(context, R.attr.smiley_keyboard, R.color.black));
		}
		if (chooser == null || chooser.getIndex() == 0) {
			smileyGrid.setAdapter(new SmileyListAdapter(context, isChooserHidden() ? null : getSortedSmileys()));
			chooser = Category.getFirst();
		}
		else {
			smileyGrid.setAdapter(new SmileyListAdapter(context, isChooserHidden() ? null : Emoji.ofCategory(chooser)));
		}
		currentChooser = chooser;
		selectedChooser = chooser;
		ImageView image = this.keyboardView.findViewById(currentChooser.getChooserId());
		image.setImageResource(currentChooser.getIconResId());
		keyboardView.findViewById(currentChooser.getChooserId()).setBackgroundColor(SeComPrefs.getThemeColor(context, R.attr.smiley_keyboard_inlay, R.color.black));
	}

	public void showDefaultContent() {
		keyboardView.findViewById(R.id.smiley_keyboard_content_call).setVisibility(View.GONE);
		keyboardView.findViewById(R.id.smiley_keyboard_content_default).setVisibility(View.VISIBLE);
		keyboardView.findViewById(R.id.smiley_keyboard_function_list).setVisibility(View.VISIBLE);
	}

	/**
	 * Swaps the emoji area and the function list for the call panel; showDefaultContent reverses
	 * this, and isDefaultContentVisible reports which one is shown.
	 */
	public void showCallContent() {
		keyboardView.findViewById(R.id.smiley_keyboard_content_call).setVisibility(View.VISIBLE);
		keyboardView.findViewById(R.id.smiley_keyboard_content_default).setVisibility(View.GONE);
		keyboardView.findViewById(R.id.smiley_keyboard_function_list).setVisibility(View.GONE);
	}

	public void clearCallInfo() {
		((TextView)keyboardView.findViewById(R.id.smiley_keyboard_content_call_name)).setText("");
		((ImageView)keyboardView.findViewById(R.id.smiley_keyboard_content_call_avatar)).setImageDrawable(null);
	}

	/**
	 * Refreshes the accepted and waiting caller rows; a null call list leaves both as they are.
	 */
	public void updateCallLists(CallList callList) {
		if(callList != null) {
			callerAdapter.setCallList(callList.getAccepted());
			callerWaitAdapter.setCallList(callList.getWaiting());
			callerAdapter.notifyDataSetChanged();
			callerWaitAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A uid of -1 leaves the display untouched and 0 shows a ChatUser built from the context. Any
	 * other uid is looked up in the user table that is reached through callerAdapter.
	 */
	public void showCallerName(int uid) {
		if(uid == -1) {
			return;
		}
		IChat chatUser;
		if(uid == 0) {
			chatUser = new ChatUser(context);
		}
		else {
			chatUser = callerAdapter.getChatManager().getUserTable().getUserById(uid);
		}
		((TextView)keyboardView.findViewById(R.id.smiley_keyboard_content_call_name)).setText(context.getString(R.string.activity_chat_muc_call_is_talking, chatUser.getName()));
		((ImageView)keyboardView.findViewById(R.id.smiley_keyboard_content_call_avatar)).setImageBitmap(chatUser.getAvatar());
	}
	public void onTextInput(String text) {

	}

	/**
	 * Collapses the host container to height 0 along with closing the window, but only when show
	 * opened it.
	 */
	public void hideKeyboard() {
		if (keyboardShown) {
			dialog.dismiss();
			containerParams.height = 0;
			container.setLayoutParams(containerParams);
			keyboardShown = false;
		}
	}

	/**
	 * Asks the call handler with requestSpeak(false); does nothing when the handler has no call
	 * support.
	 */
	public void startPushToTalk() {
		final SmileyKeyboardCallHandler keyboard2 = getCallHandler();
		if (keyboard2 != null) {
			keyboard2.requestSpeak(false);
		}
	}

	public void stopPushToTalk() {
		final SmileyKeyboardCallHandler keyboard2 = getCallHandler();
		if (keyboard2 != null) {
			keyboard2.stopSpeaking();
		}
	}

	/**
	 * The self-destruct click also falls through the checks below. Call controls return early only
	 * when the handler is a SmileyKeyboardCallHandler.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.smiley_keyboard_selfdestruct) {
			handler.onSelfDestructClick();
		}
		if (view.getId() == R.id.smiley_keyboard_call && handler instanceof SmileyKeyboardCallHandler) {
			((SmileyKeyboardCallHandler) handler).startGroupCall();
			return;
		}
		if (view.getId() == R.id.smiley_keyboard_content_call_mute && handler instanceof SmileyKeyboardCallHandler) {
			toggleMute();
			return;
		}
		if (view.getId() == R.id.smiley_keyboard_content_call_cancel && handler instanceof SmileyKeyboardCallHandler) {
			((SmileyKeyboardCallHandler)handler).endCall();
			return;
		}

		// The remaining ids go to the attachment callbacks. Call ids whose handler lacks call
		// support arrive here too and match none of them.
		if(view.getId() == R.id.smiley_keyboard_video)
			handler.onVideoCaptureClick();
		else if(view.getId() == R.id.smiley_keyboard_video_gallery)
			handler.onVideoGalleryClick();
		else if(view.getId() == R.id.smiley_keyboard_file)
			handler.onFileClick();
		else if(view.getId() == R.id.smiley_keyboard_sound)
			handler.onVoiceMessageClick();
		else if(view.getId() == R.id.smiley_keyboard_picture)
			handler.onCameraPictureClick();
		else if(view.getId() == R.id.smiley_keyboard_gallery)
			handler.onGalleryPictureClick();
		else if(view.getId() == R.id.smiley_keyboard_contact)
			handler.onContactClick();
		else if(view.getId() == R.id.smiley_keyboard_gps)
			handler.onLocationClick();
	}

	public boolean isDefaultContentVisible() {
		return keyboardView.findViewById(R.id.smiley_keyboard_content_default).getVisibility() == View.VISIBLE;
	}

	/**
	 * NOTSPEAKING keeps the grey resource colour; REQUEST shows red, SPEAKING green and OVERRIDE
	 * blue.
	 */
	public void updateRequestColor(CallState state) {
		int color = context.getResources().getColor(R.color.grey);
		switch (state) {
			case REQUEST:
				color = Color.RED;
				break;
			case SPEAKING:
				color = Color.GREEN;
				break;
			case OVERRIDE:
				color = Color.BLUE;
				break;
			default:
		}
		keyboardView.findViewById(R.id.smiley_keyboard_content_call_request).setBackgroundColor(color);
	}

	public void setDismissListener(DialogInterface.OnDismissListener listener){
		dialog.setOnDismissListener(listener);
	}

	/**
	 * When fromChooserId gives null, the grid and tabs stay as they are.
	 */
	public void showChooserAt(int chooserId) {
		Category c = Category.fromChooserId(chooserId);
		if (c != null) {
			showChooser(c);
		}
	}

	/**
	 * The size is applied to the window before it is shown. When embedded, the host container gets
	 * the same height, so show(600, 1080, true) also reserves 600 in the layout.
	 */
	public void show(int height, int width, boolean embedded) {
		windowParams.height = height;
		windowParams.width = width;
		if (embedded) {
			containerParams.height = height;
			container.setLayoutParams(containerParams);
		}
		dialog.getWindow().setAttributes(windowParams);
		dialog.show();
		keyboardShown = true;
	}
}
