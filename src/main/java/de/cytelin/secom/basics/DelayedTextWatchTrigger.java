/*
 * Debounces edits in an EditText: each change stores the text and restarts the delay. Only when
 * typing pauses for delay milliseconds does the listener receive the text, trimmed at both ends.
 * An optional progress bar is made visible at the first change of a burst, and active is cleared
 * when the listener fires so the next burst shows it again; this class never hides it.
 */
package de.cytelin.secom.basics;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import de.syvolio.callback.ActionCallback;

public class DelayedTextWatchTrigger {
    private final Handler handler = new Handler();
    private ActionCallback listener;
    private EditText editText;
    private ProgressBar pb;
    private final long delay;
    private boolean active;
    public DelayedTextWatchTrigger(ActionCallback listener, EditText editText, long delay) {
        this.listener = listener;
        this.editText = editText;
        this.delay = delay;
        // Field initializers run before this body, so tw and trigger are already set when the
        // watcher is added.
        editText.addTextChangedListener(tw);
    }

    public DelayedTextWatchTrigger(ActionCallback listener, EditText editText, ProgressBar pb, long delay) {
        this(listener, editText, delay);
        this.pb = pb;
    }

    private final TextWatcher tw = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(!active && pb != null) {
                pb.setVisibility(View.VISIBLE);
                active = true;
            }
            trigger = s.toString();
            handler.removeCallbacks(delayed);
            handler.postDelayed(delayed, delay);
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    private final Runnable delayed = new Runnable() {
        @Override
        public void run() {
            // A run still pending after detach finds listener null and does nothing.
            if(listener != null) {
                active = false;
                listener.onAction(StringTrimmer.trimBoth(trigger));
            }
        }
    };

    private String trigger = "";

    /**
     * Call once: a second call meets a null editText.
     */
    public void detach() {
        editText.removeTextChangedListener(tw);
        listener = null;
        editText = null;
    }
}
