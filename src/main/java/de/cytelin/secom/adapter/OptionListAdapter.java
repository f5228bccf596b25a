/*
 * Shows a fixed array of option strings, one title row each, and reports taps through a single
 * shared click listener. Each title view's id is set to its position, so the listener can tell
 * which option was tapped.
 */
package de.cytelin.secom.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.syvolio.R;

public class OptionListAdapter extends ArrayAdapter<String> {
	private final LayoutInflater inflater;
	private final String[] items;
	private final View.OnClickListener listener;
	

	public OptionListAdapter(Context context, String[] items, View.OnClickListener listener) {
		super(context, R.layout.option_standart_layout, items);
		this.items = items;
		this.listener = listener;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		TextView itemName;
		
		Log.e("OptionListAdapter", "getView");
	    
		if (view == null) {
			
			view = inflater.inflate(R.layout.option_standart_layout, parent, false);
			
			itemName = view.findViewById(R.id.option_standart_layout_text_title);
			// The title view is stored as the row's tag, so recycled rows skip findViewById.
			view.setTag(itemName);
			
        }
		else {
        	Log.e("OptionListAdapter", "getView old");
			itemName=(TextView)view.getTag();
        }
        
		if (itemName != null) {	
			
			itemName.setText(items[position]);
			// The listener sits on the title view, not the whole row.
			itemName.setOnClickListener(listener);
			// The view id is overwritten with the position, so the shared listener can read the
			// tapped index through getId.
			itemName.setId(position);
        }
		return view;
	}
}
