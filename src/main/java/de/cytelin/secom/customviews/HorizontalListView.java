/*
 * Horizontal AdapterView that measures every adapter item after a data or size change, so it knows
 * each item's width and the total content width. onLayout then attaches only the items that
 * overlap the visible range starting at scrollOffset, detaches the rest, and queues detached views
 * for reuse as convertView. Scrolling only changes scrollOffset and requests a layout: a drag
 * moves it by the finger's travel, and a fling runs an OverScroller that flingStep advances once
 * per animation frame. The adapter's observer marks the data stale, so the next layout measures
 * everything again.
 */
package de.cytelin.secom.customviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * List that lays the adapter's views out in one row, left to right, and scrolls sideways by drag
 * and fling. Only the visible items are attached; views that scroll out are recycled as
 * convertView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Attached item views keyed by adapter position; only items that overlap the visible range are
     * kept here.
     */
    private final SparseArray<View> shownViews = new SparseArray<>();
    /**
     * Detached views waiting for reuse; poll hands getView one of them, or null when the queue is
     * empty.
     */
    private final Queue<View> recycledViews = new LinkedList<>();
    /**
     * Measured width for each adapter position, in adapter order; together they give contentWidth.
     */
    private int[] itemWidths = new int[0];
    private int contentWidth;
    /**
     * Pixels of content scrolled past the left padding edge, clamped to the range 0 to
     * maxScrollOffset in onLayout. Example: items 100, 150 and 200 wide in a row 250 wide give
     * contentWidth 450 and maxScrollOffset 200.
     */
    private int scrollOffset;
    private int maxScrollOffset;
    /**
     * Starts true so that the first layout measures all items.
     */
    private boolean dataChanged = true;
    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * downX is where the gesture began, used for the touch-slop test; lastX is the previous drag
     * position and the base for each scroll step.
     */
    private float downX;
    private float lastX;
    private boolean dragging;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            // Invalidated data also jumps back to the start, while onChanged keeps the current
            // position.
            scrollOffset = 0;
            requestLayout();
        }
    };

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset turns false when the fling ends, which stops the reposting;
            // onLayout clamps each new offset.
            if (scroller.computeScrollOffset()) {
                scrollOffset = scroller.getCurrX();
                requestLayout();
                postOnAnimation(this);
            }
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // A new adapter always starts at the left end and is measured in full on the next layout.
        scrollOffset = 0;
        dataChanged = true;
        requestLayout();
    }

    /** The row has no selection. */
    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls the item at the position to the left edge. */
    @Override
    public void setSelection(int position) {
        // Sums the widths of the items before the position. With widths 100, 150 and 200 and
        // position 2, the offset is 250, and onLayout then clamps it to 200. Before the first
        // layout itemWidths is empty, so the offset stays 0.
        int offset = 0;
        for (int i = 0; i < position && i < itemWidths.length; i++) {
            offset += itemWidths[i];
        }
        scrollOffset = offset;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // Without a fixed height the row is as high as its first item.
            View child = shownViews.get(0);
            if (child == null) {
                // No view is attached before the first layout, so one is fetched here and queued,
                // letting onLayout's getView reuse it.
                child = adapter.getView(0, recycledViews.poll(), this);
                recycledViews.offer(child);
            }
            // An UNSPECIFIED parent passes 0, so the item is measured with no height limit.
            measureItem(child, heightMode == MeasureSpec.AT_MOST ? height - getPaddingTop() - getPaddingBottom() : 0);
            int childHeight = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(height, childHeight) : childHeight;
        }
        // The width is taken from the parent's spec and never from the items.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    /** Measures an item: its own width, and the row's height when it asks for match_parent. */
    private void measureItem(View child, int availableHeight) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
            child.setLayoutParams(params);
        }
        // Only an explicit pixel width is honoured; wrap_content and match_parent widths are
        // measured without a limit.
        int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        if (params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else if (availableHeight <= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);
    }

    private void recycleAll() {
        // Queues every attached view for reuse and detaches all children, leaving shownViews
        // empty.
        for (int i = 0; i < shownViews.size(); i++) {
            recycledViews.offer(shownViews.valueAt(i));
        }
        shownViews.clear();
        removeAllViewsInLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            recycleAll();
            return;
        }
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // changed is true when the view's own bounds changed, which alters the height the items
        // are measured against.
        if (dataChanged || changed) {
            // Every item is measured once, so the offsets of all items are known.
            recycleAll();
            int count = adapter.getCount();
            itemWidths = new int[count];
            contentWidth = 0;
            for (int position = 0; position < count; position++) {
                // Each view is measured and queued again before the next getView, so an adapter
                // that reuses convertView can measure all N items with a single view.
                View child = adapter.getView(position, recycledViews.poll(), this);
                measureItem(child, availableHeight);
                itemWidths[position] = child.getMeasuredWidth();
                contentWidth += itemWidths[position];
                recycledViews.offer(child);
            }
            dataChanged = false;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Content narrower than the view gives 0, so such a row does not scroll at all.
        maxScrollOffset = Math.max(0, contentWidth - width);
        // Also pulls the offset back into range when the data has shrunk or the view has grown.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScrollOffset));

        int itemLeft = 0;
        for (int position = 0; position < itemWidths.length; position++) {
            int itemRight = itemLeft + itemWidths[position];
            View child = shownViews.get(position);
            // An item is shown when its span overlaps the visible range. With widths 100, 150 and
            // 200, a width of 250 and an offset of 120, item 0 (0..100) is detached, while items 1
            // (100..250) and 2 (250..450) overlap 120..370 and are shown.
            if (itemRight > scrollOffset && itemLeft < scrollOffset + width) {
                if (child == null) {
                    child = adapter.getView(position, recycledViews.poll(), this);
                    measureItem(child, availableHeight);
                    // addViewInLayout with true adds the child without requesting another layout
                    // while this one is still running.
                    addViewInLayout(child, -1, child.getLayoutParams(), true);
                    shownViews.put(position, child);
                }
                // For item 1 in the example above, x is the left padding plus 100 minus 120, so
                // the item starts 20 pixels cut off on the left.
                int x = getPaddingLeft() + itemLeft - scrollOffset;
                int y = getPaddingTop();
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            } else if (child != null) {
                removeViewInLayout(child);
                shownViews.remove(position);
                recycledViews.offer(child);
            }
            itemLeft = itemRight;
        }
        invalidate();
    }

    private void trackMotion(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void releaseTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taps stay with the items; a sideways drag beyond the touch slop is taken over.
        trackMotion(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                // A touch that lands while a fling is running counts as a drag at once and stops
                // the fling, so it does not reach an item as a tap.
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    // lastX restarts here, so the slop distance is not applied as a sudden jump.
                    lastX = event.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                releaseTracker();
                break;
        }
        // Returning true takes the rest of the gesture away from the children and routes it to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackMotion(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A finger moving left (x getting smaller) raises the offset, which reveals
                    // items further to the right.
                    scrollOffset += (int) (lastX - event.getX());
                    lastX = event.getX();
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    // Velocity in pixels per second, capped at maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocityX = velocityTracker.getXVelocity();
                    if (Math.abs(velocityX) > minFlingVelocity) {
                        // The velocity is negated because a leftward swipe scrolls towards larger
                        // offsets; the fling is kept within 0 to maxScrollOffset.
                        scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxScrollOffset, 0, 0);
                        postOnAnimation(flingStep);
                    }
                }
                dragging = false;
                releaseTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                releaseTracker();
                break;
        }
        // Returns true for every event, so the view keeps receiving a gesture that reached it,
        // including a down event that no item consumed.
        return true;
    }
}
