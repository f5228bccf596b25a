package de.syvolio.view;

import androidx.savedstate.SavedStateRegistry;

import androidx.lifecycle.LifecycleOwner;

/**
 * A StateHolder that also exposes the registry for saving and restoring UI state.
 */
public interface SavedStateOwner extends LifecycleOwner {

	/**
	 * Retrieves the {@link SavedStateRegistry} which allows interaction with the
	 * saving and restoring of persisted UI data.
	 *
	 * @return the {@link SavedStateRegistry}.
	 */
	SavedStateRegistry getSavedStateRegistry();
}
