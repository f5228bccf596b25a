/*
 * A relative layout that catches the BACK key before the input method sees it. In portrait it
 * sends the key to a statically registered activity's onBackPressed, so back acts on the screen
 * directly. Other keys, landscape, a missing activity or a missing dispatcher state fall through
 * to normal dispatch.
 */
package de.cytelin.secom.customviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import de.cytelin.secom.MainBasicActivityClass;
import de.cytelin.secom.basics.AppLog;

public class RelativeLayoutWithDirectBackpress extends RelativeLayout {
    /**
     * Static, so one activity serves every instance. Back is forwarded only after setActivity has
     * stored a non-null value, and the value stays until it is replaced.
     */
    private static Activity activity;

    public RelativeLayoutWithDirectBackpress(Context context) {
        super(context);
    }

    public RelativeLayoutWithDirectBackpress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutWithDirectBackpress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RelativeLayoutWithDirectBackpress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public static void setActivity(Activity activity) {
        RelativeLayoutWithDirectBackpress.activity = activity;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        try {
            if (activity != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                /* The DispatcherState tracks the BACK key from ACTION_DOWN to ACTION_UP, so
                 * onBackPressed is only called on the tracked, not cancelled ACTION_UP.
                 */
                android.view.KeyEvent.DispatcherState state;
                if ((state = this.getKeyDispatcherState()) != null) {
                    if (event.getAction() == android.view.KeyEvent.ACTION_DOWN &&
                            event.getRepeatCount() == 0) {
                        state.startTracking(event, this);
                        // Consuming the DOWN starts tracking, so the input method does not act on
                        // it either.
                        return true;
                    } else if (event.getAction() == android.view.KeyEvent.ACTION_UP
                            && !event.isCanceled() && state.isTracking(event)) {
                        // Portrait means screen height greater than width. In landscape the
                        // tracked UP falls through to super.
                        if (MainBasicActivityClass.getScreenHeight() > MainBasicActivityClass.getScreenWidth()) {
                            activity.onBackPressed();
                            return true;
                        }
                    }
                }
            }

            return super.dispatchKeyEventPreIme(event);
        } catch (Exception e) {
            AppLog.error("RelativeLayoutWithDirectBackpress", "dispatchKeyEventPreIme");
            AppLog.exception("RelativeLayoutWithDirectBackpress", "dispatchKeyEventPreIme", e);
        }
        // Reached only after an exception was caught, in which case the event is reported as not
        // handled.
        return false;
    }
}
