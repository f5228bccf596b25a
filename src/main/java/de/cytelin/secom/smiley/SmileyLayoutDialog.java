/*
 * Dialog with the ActivityDialog style that forwards the back press to the owning activity.
 */
package de.cytelin.secom.smiley;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import de.syvolio.R;

public class SmileyLayoutDialog extends AlertDialog {

	private final Activity activity;

	public SmileyLayoutDialog(Activity activity, Context context) {
		super(context, R.style.ActivityDialog);
		this.activity = activity;
	}

	@Override
	public void onBackPressed() {
		// The super call is skipped, so back does not cancel the dialog itself.
		activity.onBackPressed();
	}
}
