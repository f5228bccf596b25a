package de.cytelin.secom.customviews.progresspercentagebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Round progress bar shown on an outgoing media row while its message is compressed or uploaded.
 * The row binds the bar to the message's packet id; the compression callback then sets the
 * percentage by that id, from any thread.
 */
public class ProgressPercentageBar extends View {
    /** The active bars by message id. Weak, so a row that is gone does not stay in memory. */
    private static final Map<Long, WeakReference<ProgressPercentageBar>> activeBars = new HashMap<>();

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private long messageId;
    private int percent;

    public ProgressPercentageBar(Context context) {
        super(context);
        init();
    }

    public ProgressPercentageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressPercentageBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.argb(96, 255, 255, 255));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Starts (true) or stops (false) showing the progress of the message. A started bar is shown
     * from 0 % and marked activated; a stopped one is hidden and no longer receives updates.
     */
    public void updateProgress(boolean active, long messageId) {
        synchronized (activeBars) {
            WeakReference<ProgressPercentageBar> registered = activeBars.get(this.messageId);
            if (registered != null && registered.get() == this) {
                activeBars.remove(this.messageId);
            }
            if (active) {
                activeBars.put(messageId, new WeakReference<>(this));
            }
        }
        this.messageId = messageId;
        this.percent = 0;
        setActivated(active);
        setVisibility(active ? View.VISIBLE : View.GONE);
        invalidate();
    }

    /** Sets the percentage on the bar bound to the message, if one is shown. */
    public static void updateProgress(long messageId, int percent) {
        final ProgressPercentageBar bar;
        synchronized (activeBars) {
            WeakReference<ProgressPercentageBar> registered = activeBars.get(messageId);
            bar = registered == null ? null : registered.get();
        }
        if (bar != null) {
            bar.post(() -> {
                if (bar.isActivated() && bar.messageId == messageId) {
                    bar.percent = Math.max(0, Math.min(100, percent));
                    bar.invalidate();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = size / 10f;
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        textPaint.setTextSize(size / 4f);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f + stroke / 2f;
        arcBounds.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawOval(arcBounds, trackPaint);
        canvas.drawArc(arcBounds, -90f, 360f * percent / 100f, false, arcPaint);
        canvas.drawText(percent + "%", arcBounds.centerX(), arcBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
