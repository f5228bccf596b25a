/*
 * Click callback receiving a message's flags, numeric codes, text and row View.
 */
package de.cytelin.secom.interfaces;

import android.view.View;

public interface IOnMessageClickListener {
	public abstract void click(boolean own, boolean isRead, int state, int Type,
			int srcID, int status, String message, View convertView) ;
}
