package de.syvolio.misc;

import android.content.Context;
import android.content.res.TypedArray;

import de.syvolio.R;

/**
 * Color Palette.
 * Used for chat names.
 */
public class ColorPalette {
    
 
    /**
     * Gets the color of the name list.
     */
    public int getColor(Context context, int identifier) {
        // base data
        TypedArray array = context.getResources().obtainTypedArray(R.array.colors_muc_name);
        
        // select color
        identifier = identifier % array.length();
        
        // fetch color
        int color = array.getColor(identifier, 0);
        
        // close
        array.recycle();
        
        // ready
        return color;
    }
}
