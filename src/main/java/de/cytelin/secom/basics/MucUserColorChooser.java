/*
 * Maps an id cyclically onto nine fixed colors, e.g. id 10 gives index 1; ids must be
 * non-negative, since % keeps the sign.
 */
package de.cytelin.secom.basics;

import android.graphics.Color;

public class MucUserColorChooser {
	
	private int[] colorCodes = new int[] {
		Color.parseColor("#FCC60B"), Color.parseColor("#9CD5E2"), Color.parseColor("#EE9100"), 
		Color.parseColor("#00D38D"), Color.parseColor("#FF0000"), Color.parseColor("#73D600"), 
		Color.parseColor("#FF00F3"), Color.parseColor("#B07F48"), Color.parseColor("#A769FF") };

	public int getColor(int id) {
		return colorCodes[id % colorCodes.length];
	}
}
