/*
 * Supplies a GridView with square emoji image views sized from the smiley_button dimension. Each
 * view's tag holds its Emoji, and the keyboard's item click reads it back; getItem and getItemId
 * return only placeholders.
 */
package de.cytelin.secom.smiley;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.syvolio.R;
import de.syvolio.chat.Emoji;
import de.cytelin.secom.MainBasicActivityClass;

import java.util.ArrayList;

public class SmileyListAdapter extends BaseAdapter {

	private final Context context;
	private final int imageSize;
	private final ArrayList<Emoji> smileys;

	public SmileyListAdapter(Context context, ArrayList<Emoji> smileys) {
		super();
		this.context = context;
		// Screen metrics are refreshed here, when each adapter is built.
		MainBasicActivityClass.updateScreenMetrics(context);
		this.smileys = smileys;
		this.imageSize = (int)context.getResources().getDimension(R.dimen.smiley_button);
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid instead of an error.
		return smileys != null ? smileys.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		ImageView imageView;
		// Recycled views are reused as they are; only new ones get the fixed size.
		if (convertView == null) {

			// create an new smiley
			imageView = new ImageView(context);
			int smileySize = imageSize;
			imageView.setLayoutParams(new AbsListView.LayoutParams(smileySize, smileySize));
		} else {
			imageView = (ImageView) convertView;
		}
		// The image and tag are replaced on every bind, so a recycled view never keeps the emoji
		// it showed before.
		if (smileys != null) {
			imageView.setImageResource(smileys.get(i).getIconResId());
			imageView.setTag(smileys.get(i));
		}
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		return imageView;
	}
}
