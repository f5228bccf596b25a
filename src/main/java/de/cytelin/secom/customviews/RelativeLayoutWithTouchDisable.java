package de.cytelin.secom.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that can swallow every touch, so its children get none, for example while the
 * proximity sensor reports the phone at the ear.
 */
public class RelativeLayoutWithTouchDisable extends RelativeLayout {
    private boolean touchDisabled = false;

    public RelativeLayoutWithTouchDisable(Context context) {
        super(context);
    }

    public RelativeLayoutWithTouchDisable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutWithTouchDisable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchDisabled(boolean touchDisabled) {
        this.touchDisabled = touchDisabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled every event is taken from the children and consumed in onTouchEvent.
        return touchDisabled || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchDisabled || super.onTouchEvent(event);
    }
}
