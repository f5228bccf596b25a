package de.cytelin.secom.customviews.selfdestructdialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.IntConsumer;

/**
 * The tab bar of the self-destruct dialog: one title per tab on a SlidingTabStrip, which marks the
 * selected one.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Colours of the strip's indicator under the selected tab and of the dividers between tabs.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final SlidingTabStrip strip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new SlidingTabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** One tab per title; a tap selects it and hands its position to the listener. */
    void setTabs(IntConsumer listener, String... titles) {
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            final int position = i;
            tab.setOnClickListener(v -> {
                select(position);
                listener.accept(position);
            });
            strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    void select(int position) {
        strip.setScrollPosition(position, 0);
    }
}
