/*
 * Shows a cursor of user ids as contact rows: each row's user is loaded from the user table by the
 * cursor's "_id" column and rendered with avatar, status text, name and an admin tag for the
 * current multi-chat. All binding happens in getView, which is why bindView and newView are empty.
 * In selectable mode a tap adds or removes the user in a map keyed by user id, or replaces it in
 * single-select mode, and the row background tracks that map. Otherwise a tap opens an options
 * dialog for calling, chatting and, for admins, removing members or making them admins. Removal
 * and admin changes go through the group wrapper or the multi-chat table, and then the change
 * trigger fires.
 */
package de.cytelin.secom.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import de.syvolio.R;
import de.syvolio.callback.Trigger;
import de.syvolio.misc.ColorPalette;
import de.syvolio.misc.OptionsDialog;
import de.cytelin.secom.MainActivityClass;
import de.cytelin.secom.MainBasicActivityClass;
import de.cytelin.secom.SeComApplication;
import de.cytelin.secom.SeComResources;
import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.wrapper.cp2psl.Group;
import de.cytelin.secom.wrapper.cp2psl.IMultiChat;
import de.cytelin.secom.wrapper.cp2psl.IUser;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class ContactListAdapter extends CursorAdapter implements View.OnClickListener {

	private final Activity activity;
	private final boolean selectable;
	private boolean singleSelect = false;
	/**
	 * Last row highlighted in single-select mode, kept so its background can be reset on the next
	 * tap.
	 */
	private View selectedView = null;
	/**
	 * Stays null unless the six-argument constructor ran; getView then leaves the name colour
	 * unchanged.
	 */
	private ColorPalette nameColorProvider = null;
	/**
	 * Not cleared by updateCursor, so getView re-highlights selected rows after a cursor change.
	 * getSelectedUsers returns this live map itself.
	 */
	@SuppressLint("UseSparseArrays") private final HashMap<Integer, IUser> selectedUsers = new HashMap<>();
	private final LayoutInflater inflater;
	/**
	 * Set only by the six-argument constructor; getView treats null as "no admin tags".
	 */
	private IMultiChat multiChat;
	private Trigger changeListener;

	public ContactListAdapter(Activity context, Cursor c, boolean selectable) {
		// The adapter keeps the application context, while the inflater uses the activity and so
		// inflates rows with the activity's theme.
		super(context.getApplicationContext(), c, 0);
		inflater = LayoutInflater.from(context);
		activity = context;
		this.selectable = selectable;
	}

	public ContactListAdapter(Activity context, Cursor c, boolean selectable, boolean singleSelect) {
		super(context.getApplicationContext(), c, 0);
		inflater = LayoutInflater.from(context);
		activity = context;
		this.selectable = selectable;
		this.singleSelect = singleSelect;
	}

	/**
	 * Chains to the four-argument constructor. Only this constructor creates the palette, so only
	 * here are names coloured per user id.
	 */
	public ContactListAdapter(Activity context, Cursor c, boolean selectable, boolean singleSelect, IMultiChat multiChat, Trigger changeListener) {
		this(context, c, selectable, singleSelect);
		this.multiChat = multiChat;
		this.changeListener = changeListener;
		nameColorProvider = new ColorPalette();
	}

	private Context getAppContext() {
		return activity.getApplicationContext();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

	class ContactViewHolder {
		ImageView chatPhoto;
		TextView statusText, nameText;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		//per default take the last cursor, if it could not be updated successfully
		if (!getCursor().moveToPosition(position)) {
			// When the position is past the cursor's end, the row shows the last entry instead.
			getCursor().moveToLast();
		}

		ContactViewHolder holder;
		// Recycled rows reuse the holder stored in the tag, which saves repeating the findViewById
		// lookups.
		if (view == null) {
			view = inflater.inflate(R.layout.contact_list_layout, parent, false);
			holder = new ContactViewHolder();
			holder.chatPhoto = view.findViewById(R.id.contact_list_layout_image_chatphoto);
			holder.statusText = view.findViewById(R.id.contact_list_layout_text_status);
			holder.nameText = view.findViewById(R.id.contact_list_layout_text_name);
			view.setTag(holder);
		} else {
			holder = (ContactViewHolder) view.getTag();
		}

		ChatUser user;
		// The cursor supplies only the id; everything shown comes from the user table record.
		user = MainActivityClass.getDatabase(getAppContext()).getUserTable().getUserById(getCursor().getInt(getCursor().getColumnIndexOrThrow("_id")));

		if (user == null) {
			// No user for this id: the view is returned without being bound.
			return view;
		}
		// onClick reads this id back to look up the user again.
		view.setId(user.getId());

		// Both branches set a colour because a recycled row may still carry another user's
		// highlight.
		if (selectable) {
			if (selectedUsers.containsKey(user.getId())) {
				view.setBackgroundColor(SeComResources.getColor(getAppContext(), R.color.activity_settings_highlight_color));
			} else {
				view.setBackgroundColor(SeComResources.getColor(getAppContext(), R.color.chWhite));
			}
		}

		view.setOnClickListener(this);


		// The admin tag is looked up on every call rather than cached in the holder.
		boolean isAdmin = multiChat != null && MainActivityClass.getDatabase(getAppContext()).getMucTable().isMucAdmin(multiChat.getId(), user.getId());
		TextView admintage = view.findViewById(R.id.contact_list_layout_text_admin);
		admintage.setVisibility(isAdmin ? View.VISIBLE : View.INVISIBLE);

		holder.chatPhoto.setImageBitmap(user.getAvatar());
		// Status and name are set only when the inflated layout contains those views.
		if (holder.statusText != null) {
			holder.statusText.setText(user.getStatustext());
		}
		if (holder.nameText != null) {
			if (nameColorProvider != null) {
				holder.nameText.setTextColor(nameColorProvider.getColor(getAppContext(), user.getId()));
			}
			holder.nameText.setText(user.getName());
		}

		return view;
	}

	@Override
	public View newView(Context c, Cursor cursor, ViewGroup parent) {
		return null;
	}

	public void clearCursor() {
		// CursorAdapter.changeCursor closes the old cursor; the selection map is left untouched.
		changeCursor(null);
	}

	public HashMap<Integer, IUser> getSelectedUsers() {
		return selectedUsers;
	}

	public void updateCursor(Cursor cursor) {
		// The old cursor is closed and the selection kept; the loop only logs the selected names.
		changeCursor(cursor);

		for (Map.Entry<Integer, IUser> entry : selectedUsers.entrySet()) {
			AppLog.debug("choosenUser", entry.getValue().getName());
		}
	}

	@Override
	public void onClick(View v) {
		ChatUser user;
		// The id was set on the row view in getView.
		user = MainActivityClass.getDatabase(getAppContext()).getUserTable().getUserById(v.getId());

		if (selectable) {
			// Single-select: tapping A and then B leaves only B in the map, and A's remembered row
			// is reset to white.
			if (singleSelect) {
				selectedUsers.clear();
				if (selectedView != null) {
					selectedView.setBackgroundColor(SeComResources.getColor(getAppContext(), R.color.chWhite));
				}
				v.setBackgroundColor(SeComResources.getColor(getAppContext(), R.color.activity_settings_highlight_color));
				selectedUsers.put(user.getId(), user);
				selectedView = v;
			} else {
				// Multi-select: each tap toggles the user in the map and switches the highlight to
				// match.
				if (!selectedUsers.containsKey(user.getId())) {
					v.setBackgroundColor(SeComResources.getColor(getAppContext(), R.color.activity_settings_highlight_color));
					selectedUsers.put(user.getId(), user);
				} else {
					v.setBackgroundColor(SeComResources.getColor(getAppContext(), R.color.chWhite));
					selectedUsers.remove(user.getId());
				}
			}
		} else {
			String menueOptions[] = null;
			// Non-admins get null options. An admin sees only "delete" for a broadcast or for a
			// target who is already an admin, and sees "delete" and "make admin" otherwise.
			if (multiChat.amAdmin()) {
				if (multiChat.isBroadcast() ||
						MainActivityClass.getDatabase(getAppContext()).getMucTable().isMucAdmin(multiChat.getId(), user.getId())) {
					menueOptions = new String[]{
							getAppContext().getString(R.string.activity_muc_detail_delete_member)
					};
				} else {
					menueOptions = new String[]{
							getAppContext().getString(R.string.activity_muc_detail_delete_member),
							getAppContext().getString(R.string.activity_muc_detail_make_admin)
					};
				}
			}
			final String[] chosenOptions = menueOptions;

			TextView userNameView = v.findViewById(R.id.contact_list_layout_text_name);
			ImageView userPhotoView = v.findViewById(R.id.contact_list_layout_image_chatphoto);
			// The choice callback is passed only when the current user is an admin; the call and
			// open-chat callbacks are always given.
			OptionsDialog optionsDialog =
					new OptionsDialog(activity,
							userNameView,
							userPhotoView,
							user,
							chosenOptions, multiChat.amAdmin() ? (view, imgV, namV) -> onMemberMenuChoice(chosenOptions, user, view, imgV, namV) : null,
							(view, imgV, namV) -> callMember(user, view, imgV, namV),
							(view, imgV, namV) -> openChatWithMember(user, view, imgV, namV));
			optionsDialog.show();
		}
	}

	/**
	 * callback on selecting a menu entry behind a member listed in a group
	 *
	 * @param menuOptions
	 * @param user
	 * @param view
	 * @param userPhotoView
	 * @param userNameView
	 */
	private void onMemberMenuChoice(String[] menuOptions, ChatUser user, View view, ImageView userPhotoView, TextView userNameView) {
		//TODO change it by choosing the view id
		int menuOption = view.getId();
		// The clicked view's id is used as an index into the options, so it must equal the
		// option's position. Options are matched by their localized text.
		if (menuOptions[menuOption].equals(getAppContext().getString(R.string.activity_muc_detail_delete_member))) {
			OptionsDialog optionsDeleteUser;
			// The confirmation dialog only calls removeMember when confirmed; the "not allowed"
			// dialog offers just an OK button.
			if (canRemoveMember(multiChat, user)) {
				optionsDeleteUser = new OptionsDialog(activity,
						getAppContext().getString(R.string.activity_muc_detail_delete_member),
						MessageFormat.format(getAppContext().getString(R.string.activity_muc_detail_delete_member_message), user.getName()),
						(dialog, which) -> removeMember(user, dialog, which));
			} else {
				optionsDeleteUser = new OptionsDialog(activity,
						getAppContext().getString(R.string.activity_muc_detail_delete_member_not_allowed),
						MessageFormat.format(getAppContext().getString(R.string.activity_muc_detail_delete_member_not_allowed_message), user.getName()),
						getAppContext().getString(R.string.btn_ok)
				);
			}
			optionsDeleteUser.show();
		} else if (menuOptions[menuOption].equals(getAppContext().getString(R.string.activity_muc_detail_make_admin))) {
			// Admin promotion is only sent for groups, never for broadcasts.
			if (!multiChat.isBroadcast()) {
				Group.SendGroupAddAdmin(user, multiChat.getId());
			}
		}

		// Fires right after either branch, that is before any deletion has been confirmed.
		changeListener.trigger();
	}

	/**
	 * callback on selecting the call entry for a user behind the possible action menue
	 *
	 * @param user
	 * @param view
	 * @param userPhotoView
	 * @param userNameView
	 */
	private void callMember(ChatUser user, View view, ImageView userPhotoView, TextView userNameView) {
		// The call starts from the application context, with the avatar view used for the
		// transition.
		MainBasicActivityClass.startCallWithTransition(getAppContext(), user.getId(), false, null, userPhotoView);
	}

	/**
	 * callback on selecting the message entry for a user behind the possible action menue
	 *
	 * @param user
	 * @param view
	 * @param userPhotoView
	 * @param userNameView
	 */
	private void openChatWithMember(ChatUser user, View view, ImageView userPhotoView, TextView userNameView) {
		MainBasicActivityClass.openChatWithTransition(activity, user.getId(), null, userPhotoView, userNameView);
	}

	/**
	 * checks if a user may be removed from the multichat. In restricted mode an admin
	 * may only be removed if another admin remains.
	 *
	 * @param multiChat The current multichat to check
	 * @param user      The user to check
	 * @return true if user can be deleted from the current multichat false otherwise
	 */
	private boolean canRemoveMember(IMultiChat multiChat, ChatUser user) {
		// The check applies only in restricted mode and only when the user to remove is an admin;
		// in every other case removal is allowed.
		if (SeComApplication.isRunningWithRestrictions()) {
			if (MainActivityClass.getDatabase(getAppContext()).getMucTable().isMucAdmin(multiChat.getId(), user.getId())) {
				final Cursor multiChatCursor = MainActivityClass.getDatabase(getAppContext()).getMucTable().getMucUsers(multiChat.getId());
				// The count starts at 1 and the loop counts every admin member, the user included.
				// Sole admin: 1+1=2, not above 2, so false. One other admin: 1+2=3, so true.
				long adminCount = 1;
				try {
					while (multiChatCursor.moveToNext()) {
						int memberId;
						memberId = multiChatCursor.getInt(multiChatCursor.getColumnIndexOrThrow("_id"));
						if (MainActivityClass.getDatabase(getAppContext()).getMucTable().isMucAdmin(multiChat.getId(), memberId)) {
							adminCount++;
						}
					}
				} finally {
					// The cursor is closed even if the column lookup throws.
					multiChatCursor.close();
				}
				return adminCount > 2;
			}
		}
		return true;
	}

	private void removeMember(ChatUser user, DialogInterface dialog, int which) {
		// Broadcast members are removed locally by phone number; group members are removed through
		// a group message.
		if (multiChat.isBroadcast()) {
			MainActivityClass.getDatabase(getAppContext()).getMucTable().removeUser(multiChat.getId(), user.getPhonenumber());
		} else {
			Group.SendGroupRemoveMember(user, multiChat.getId());
		}
		changeListener.trigger();
	}
}
