/*
 * A preference category whose header text is set to the app's headline size. The superclass view
 * is cast to a text view and resized. If the superclass returns null, onCreateView is called a
 * second time and that result is returned unchanged.
 */
package de.cytelin.secom.customviews;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.syvolio.R;
import de.cytelin.secom.SeComResources;

public class SyvolioPreferenceCategory extends PreferenceCategory {

    public SyvolioPreferenceCategory(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SyvolioPreferenceCategory(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SyvolioPreferenceCategory(final Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(final ViewGroup parent) {
        final TextView view = (TextView) super.onCreateView(parent);
        if (view != null) {
            // Headline size is the integer resource in scaled pixels; setTextSize applies the screen density.
            view.setTextSize(SeComResources.getIntegerRes(R.dimen.textsize_headline));
            return view;
        } else {
            return super.onCreateView(parent);
        }
    }

}
