package de.cytelin.secom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import de.syvolio.R;

/**
 * Displays a dialog to send an error report
 */
public class ErrorReportActivity extends Activity {

    /**
     * The sink to enter the error message into
     */
    EditText messageText;

    /**
     * The user wants to give up - close the dialog
     * @param v ignored
     */
    public void abord(View v) {
        finish();
    }

    /**
     * The user wants to send the feedback - deliver the message and close the dialog
     * @param v ignored
     */
    public void confirm(View v) {
        // Sends only when a message field and a server connection exist. Otherwise the dialog
        // closes without sending.
        if (messageText != null && messageText.getText() != null && MainActivityClass.getConnectionService(getApplicationContext()) != null) {
            MainActivityClass.getConnectionService(getApplicationContext()).sendFeedbackMessage(getApplicationContext(), messageText.getText().toString());
        }
        finish();
    }

    /**
     * Set up the UI components that are hard-coded and prepare the variable ones based on the parameters
     *
     * @param savedInstanceState cached state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is set before super.onCreate and setContentView so the dialog window uses
            // it.
            setTheme(R.style.SyvolioDialog);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_error_report);
            setTitle(getString(R.string.dialog_error_report));

            messageText = findViewById(R.id.activity_error_report_message);

            Bundle data = getIntent().getExtras();
            // The "error" extra prefills the message. If the extras are missing, the exception is
            // caught and printed, and the buttons get no listeners.
            messageText.setText(data.getString("error"));

            findViewById(R.id.activity_error_report_confirm).setOnClickListener(this::confirm);
            findViewById(R.id.activity_error_report_abord).setOnClickListener(this::abord);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
