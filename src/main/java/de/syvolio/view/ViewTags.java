package de.syvolio.view;

import android.view.View;

public final class ViewTags {

	/**
	 * Stores the given {@link SavedStateOwner} as a tag on the given {@link View}.
	 *
	 * @param view the View hosting the view tree.
	 * @param viewTreeSavedStateOwner the registry owner to store on the view.
	 */
	public static void bindSavedStateRegistry(View view,
			SavedStateOwner viewTreeSavedStateOwner) {
		// Replaces any owner stored earlier under this key; passing null clears it.
		view.setTag(ResourceIds.SAVED_STATE_TAG_ID, viewTreeSavedStateOwner);
	}
}
