/*
 * Lists resolved activities from the package manager with an icon and a label per row, reusing a
 * recycled row when one is given. Binding loads the icon and the label through the package manager
 * and falls back to raw ResolveInfo fields when that fails.
 */
package de.cytelin.secom.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ChooserListAdapter extends ArrayAdapter<ResolveInfo> {
	private final LayoutInflater inflater;
	private final PackageManager packageManager;
	
	public ChooserListAdapter(Context con, PackageManager packageManager, List<ResolveInfo> apps) {
		super(con, de.syvolio.R.layout.option_standart_layout, apps);
		
		this.packageManager = packageManager;
		this.inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Icon and label are set separately, so a failure in one still lets the other show. The icon
	 * falls back to the raw icon resource id and the label to resolvePackageName. If a fallback
	 * also fails, that view keeps what a recycled row showed.
	 */
	private void bindView(int position, View convertView) {
		try {
			((ImageView)convertView.findViewById(de.syvolio.R.id.option_standart_layout_icon_icon)).setImageDrawable(getItem(position).loadIcon(packageManager));
		} catch (Exception e) {
			try {
				((ImageView)convertView.findViewById(de.syvolio.R.id.option_standart_layout_icon_icon)).setImageResource(((ResolveInfo)getItem(position)).icon);
			} catch (Exception e2) {
			}
		}
		try {
			((TextView)convertView.findViewById(de.syvolio.R.id.option_standart_layout_icon_text_title)).setText(getItem(position).loadLabel(packageManager));
		} catch (Exception e) {
			try {
				((TextView)convertView.findViewById(de.syvolio.R.id.option_standart_layout_icon_text_title)).setText(((ResolveInfo)getItem(position)).resolvePackageName);
			} catch (Exception e2) {

			}
		}
	}
	
	private View createView(ViewGroup parent) {
		return inflater.inflate(de.syvolio.R.layout.option_standart_layout_icon, parent, false);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no row to reuse, so a new one is inflated; every row is then
		// bound again.
		View row = convertView;
		
		if (row == null) {
			row = createView(parent);
		}
		
		bindView(position, row);
		
		return row;
	}
}
