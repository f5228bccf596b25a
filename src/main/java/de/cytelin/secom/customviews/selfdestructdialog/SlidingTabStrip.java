package de.cytelin.secom.customviews.selfdestructdialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import de.syvolio.R;
import de.cytelin.secom.SeComResources;

/**
 * Custom Tab for the selfdestructdialog
 *
 */

class SlidingTabStrip extends LinearLayout {
    private static final int DEFAULT_TAB_COUNT = 2;
    private static final byte DIVIDER_ALPHA = 0x20;
    private static final float DEFAULT_DIVIDER_HEIGHT_RATIO = 0.5f;
    private static final int INDICATOR_HEIGHT_DP = 6;
    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;
    private static final byte INDICATOR_ALPHA = 0x26;

    private final int indicatorThickness;
    private final Paint indicatorPaint;
    private final int bottomBorderColor;
    private final float dividerHeightRatio;
    private final Paint dividerPaint;
    private static final int SELECTED_TAB_STEP = 1;

    private int selectedPosition = 0;
    private float positionOffset = 0;
    private final TabColors colors;
    private SlidingTabLayout.TabColorizer customColorizer;


    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        // LinearLayout skips onDraw when it has no background, so the indicator, border and
        // dividers would never be drawn without this.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        // The bottom border is the theme foreground colour at alpha 0x26, so it follows a light or
        // dark theme.
        bottomBorderColor = withAlpha(themeForegroundColor, INDICATOR_ALPHA);

        colors = new TabColors();
        colors.setIndicatorColors(SeComResources.getColor(getContext(),R.color.app_basic_color));
        int[] dividerColors={withAlpha(themeForegroundColor, DIVIDER_ALPHA)};
        colors.setDividerColors(dividerColors);

        // The border is 2dp thick; for example, density 1.5 gives 3px. The int cast truncates.
        bottomBorderThickness = (int) (1 * 2f * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(bottomBorderColor);

        // The indicator is 6dp thick; for example, density 2.0 gives 12px.
        indicatorThickness = (int) (6 * density);
        indicatorPaint = new Paint();

        // Half the strip height. onDraw clamps it to 0..1 before multiplying by the height.
        dividerHeightRatio = 0.5f;
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (1 * density));
    }

    /*
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio
     *            of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend, 0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // Alpha is dropped, so the result is always opaque. Example: red channels 200 and 100 at
        // ratio 0.25 give 200*0.25 + 100*0.75 = 125.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * position is the left tab's index and positionOffset runs from 0 to 1 towards the next tab.
     * Each call redraws.
     */
    void setScrollPosition(int position, float positionOffset) {
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }


    void setCustomColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        customColorizer = customTabColorizer;
        invalidate();
    }
    /**
     * Explicit colours replace any custom colorizer, so the two don't mix.
     */
    void setDividerColors(int... colors) {
        customColorizer = null;
        this.colors.setDividerColors(colors);
        invalidate();
    }
    void setIndicatorColors(int... colors) {
        customColorizer = null;
        this.colors.setIndicatorColors(colors);
        invalidate();
    }

    /**
     * Its neccessary to override the onDraw method, because the slidingTabStripe has to display a
     * selected underline and the dividers for not selected tabs.
     * @param canvas the canvas on which this shall be drawn to
     */
    @Override
    protected void onDraw(Canvas canvas) {

        final int height = getHeight();
        final int childCount = getChildCount();

        final float dividerHeightPx = Math.min(Math.max(0f, dividerHeightRatio), 1f);
        // it's necessary to multiply it with the height of the stripe tab, because only precentage
        // is set and not the real height
        final int dividerHeight = (int) ((height * dividerHeightPx));
        // here is the check if a custom tabColorizer is defined
        final SlidingTabLayout.TabColorizer tabColorizer = customColorizer != null ? customColorizer:colors;



        // check if we have tabs
        if (childCount > 0) {
            // selectedPosition must be a valid child index here.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // Interpolate only while scrolling and only if a next tab exists; the last tab keeps
            // its own bounds and colour.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - SELECTED_TAB_STEP)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + SELECTED_TAB_STEP);
                if (color != nextColor) {
                    // Argument order matters: offset 0 keeps the current colour and offset 1 gives
                    // the next one.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + SELECTED_TAB_STEP);
                // Example: left 0, next left 200, offset 0.25 gives 0.25*200 + 0.75*0 = 50.
                left = (int) (positionOffset * nextTitle.getLeft() +
                                (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                                (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);
            // The indicator sits on the bottom edge, and the translucent border drawn next is
            // painted over it.
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }

        // Draw the bottom border line
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height,
                bottomBorderPaint);

        // Dividers are vertically centered
        int separatorTop = (height - dividerHeight) / 2;
        // One divider between each pair of neighbouring tabs, drawn at the left tab's right edge.
        // There is none after the last tab and none with fewer than two tabs.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                    separatorTop + dividerHeight, dividerPaint);
        }
    }

    /**
     * Its necessary to define the own tabColorizer class, as to display for every tab the depending
     * indicator underline and divider color.
     * for further details look at {@link SlidingTabLayout.TabColorizer}
     */
    private static class TabColors implements SlidingTabLayout.TabColorizer {

        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Colours cycle by position, so a one-element array colours every tab. The arrays must
            // be non-empty before drawing.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            // The array is kept by reference, not copied.
            indicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }
}
