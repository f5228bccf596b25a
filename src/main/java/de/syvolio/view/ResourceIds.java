package de.syvolio.view;

/**
 * Android requires tag keys to be resource ids, so they cannot clash with other tags on a view.
 */
public final class ResourceIds {
	/**
	 * View tag id under which a {@link SavedStateOwner} is stored on a view.
	 */
	public static final int SAVED_STATE_TAG_ID = de.syvolio.secom.R.id.saved_state_tag;
}
