package de.cytelin.secom.customviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.syvolio.R;

/**
 * Asks for a user ID and password and hands both to the host activity through SignInListener.
 */
public class SignInDialogFragment extends DialogFragment {

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks. */
    @FunctionalInterface
    public interface SignInListener {
        void submit(String uid, String password);
    }

    // Use this instance of the interface to deliver action events
    SignInListener listener;

    /**
     * Reads both fields when clicked and passes them on as entered, including empty strings.
     */
    private void onPositiveClicked(DialogInterface dialog, int i){
        Dialog dialogView = (Dialog) dialog;
        String uid = ((EditText) dialogView.findViewById(R.id.dialog_signin_username)).getText().toString();
        String pwd = ((EditText) dialogView.findViewById(R.id.dialog_signin_password)).getText().toString();
        listener.submit(uid, pwd);
    }

    private void onNegativeClicked(DialogInterface dialog, int i){
        // cancel, not dismiss, so any cancel listeners run.
        SignInDialogFragment.this.getDialog().cancel();
    }

    // Override the Fragment.onAttach() method to instantiate the listener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the listener so we can send events to the host
            listener = (SignInListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_signin, null);
        EditText usernameField = ((EditText) view.findViewById(R.id.dialog_signin_username));
        // Arguments must be set before showing, or getArguments() returns null and this throws. A
        // missing "username" key leaves the field empty.
        usernameField.setText(getArguments().getString("username"), TextView.BufferType.EDITABLE);
        // Puts the cursor after the prefilled name.
        usernameField.setSelection(usernameField.getText().length());

        builder.setView(view)
            // Add action buttons
            .setPositiveButton(R.string.btn_ok, (dialog, pos) -> onPositiveClicked(dialog, pos))
            .setNegativeButton(R.string.btn_cancel,  (dialog, pos) -> onNegativeClicked(dialog, pos));
        return builder.create();
    }
}
