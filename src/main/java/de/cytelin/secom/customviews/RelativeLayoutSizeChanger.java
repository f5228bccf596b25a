/*
 * A relative layout that passes its new height to an optional callback on each size change, before
 * the layout's own handling runs.
 */
package de.cytelin.secom.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import de.syvolio.callback.IntCallback;

public class RelativeLayoutSizeChanger extends RelativeLayout {
	IntCallback sizeTrigger = null;
	
	public RelativeLayoutSizeChanger(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public RelativeLayoutSizeChanger(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RelativeLayoutSizeChanger(Context context) {
		super(context);
	}
	
	public RelativeLayoutSizeChanger(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (this.sizeTrigger != null){
			// Only the height is passed, so a change in width alone fires with the same height
			// value.
			this.sizeTrigger.onValue(h);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setSizeTrigger(IntCallback listener){
		this.sizeTrigger = listener;
	}
}
