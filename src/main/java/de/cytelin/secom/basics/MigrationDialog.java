/*
 * Shows a themed progress dialog for the file move, with a stage line, a status line and a
 * progress bar. The listener callbacks and show()/dismiss() may be called from any thread, and
 * each posts its view change to the activity's UI thread. For each stage, onPage() has to come
 * before the onReset() calls, because it sets the maximum and zeroes the counter.
 */
package de.cytelin.secom.basics;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import de.syvolio.R;
import de.syvolio.callback.SelectionListener;
import de.cytelin.secom.SeComPrefs;

public class MigrationDialog implements SelectionListener {

    private final Activity activity;
    private final AlertDialog dialog;
    private final TextView stageView;
    private final TextView statusView;
    private final ProgressBar progressBar;

    /**
     * Written on the calling thread and read by the posted UI updates.
     */
    private int progress;
    private int max;

    MigrationDialog(Activity activity) {

        this.activity = activity;

        int dialogTheme = SeComPrefs.getAlertDialogTheme(activity);
        ContextThemeWrapper themedContext = new ContextThemeWrapper(activity, dialogTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setCancelable(true);

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_layout_migration, null);
        builder.setView(view);
        dialog = builder.create();
        // Requested right after create() and before show(), because window features must be set
        // before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stageView = view.findViewById(R.id.dialog_layout_migration_stage);
        statusView = view.findViewById(R.id.dialog_layout_migration_status);
        progressBar = view.findViewById(R.id.dialog_layout_migration_progressbar);

    }

    private void updateMax() {
        progressBar.setMax(max);
    }

    private void updateStage(int position, int size, String name) {
        stageView.setText(dialog.getContext().getString(R.string.dialog_migration_stage,
                position, size, name));
    }

    /**
     * Width and height are set to wrap content after show(), so the window fits the layout.
     */
    private void showDialog() {
        dialog.show();
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
            mParams.copyFrom(dialog.getWindow().getAttributes());
            mParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(mParams);
        }
    }

    private void updateStatus() {
        statusView.setText(dialog.getContext().getString(R.string.dialog_migration_status, progress, max));
        progressBar.setProgress(progress);
    }

    @Override
    public void onSelect(int current, int pages, String name) {
        activity.runOnUiThread(() -> updateStage(current, pages, name));
    }

    @Override
    public void onReset() {
        // Example: after onPage(5), three calls leave progress 3 with max 5 in the status text and
        // the bar.
        progress += 1;
        activity.runOnUiThread(this::updateStatus);
    }

    @Override
    public void onPage(int pages) {
        progress = 0;
        max = pages;
        activity.runOnUiThread(this::updateMax);
    }

    public void dismiss() {
        activity.runOnUiThread(dialog::dismiss);
    }

    public void show() {
        activity.runOnUiThread(this::showDialog);
    }

}
