/*
 * An edit text that resets the main activity's lock timer after every change to its text, so
 * typing counts as user activity for the lock. One stateless static watcher is shared by all
 * instances and added in each constructor. Only its afterTextChanged callback acts.
 */
package de.cytelin.secom.customviews;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import de.cytelin.secom.MainActivityClass;

public class KeyListenerEditText extends AppCompatEditText {

    public KeyListenerEditText(Context context) {
        super(context);
        addTextChangedListener(textWatcher);
    }

    public KeyListenerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(textWatcher);
    }

    public KeyListenerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(textWatcher);
    }

    /**
     * AppCompatEditText has no four-argument constructor, so defStyleRes is accepted but not
     * passed on.
     */
    public KeyListenerEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(textWatcher);
    }

    /**
     * Static, so any code can report activity without an instance.
     */
    public static void notifyTextChanged(){
        MainActivityClass.resetLockTimer();
    }

    /**
     * The watcher holds no per-field state, so one object can serve every instance.
     */
    private static final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            notifyTextChanged();
        }
    };
}
