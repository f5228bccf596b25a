/*
 * Shows a grid of thumbnails for an array of file paths, each decoded asynchronously at a size
 * taken from a dimension resource. Each ImageView's tag holds the path and loader it is currently
 * showing. A recycled cell that still shows the same path keeps its load; otherwise the old loader
 * is cancelled and a new one started. Tapping a cell passes that tag's path to the callback, and
 * setImagePaths swaps the array and redraws.
 */
package de.cytelin.secom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.syvolio.R;
import de.syvolio.callback.ActionCallback;
import de.cytelin.secom.MainBasicActivityClass;
import de.cytelin.secom.basics.ParallelAsyncPictureLoader;

public class ImagePreviewGridAdapter extends BaseAdapter implements
        View.OnClickListener {

    private final Context context;
    private String imagePaths[];
    private final ActionCallback listener;
    private final int imageSize;

    public ImagePreviewGridAdapter(Context c, String[] imagePaths, ActionCallback listener) {
        context = c;
        MainBasicActivityClass.updateScreenMetrics(c);
        this.imagePaths = imagePaths;
        this.listener = listener;
        // getDimension returns pixels, which are truncated to an int here.
        this.imageSize = (int) (context.getResources().getDimension(R.dimen.image_preview));
    }

    public void setImagePaths(String[] paths) {
        this.imagePaths = paths;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // imagePaths must not be null.
        return imagePaths.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    class ImagePreviewViewHolder {
        String path;
        ParallelAsyncPictureLoader loader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null for freshly inflated cells, which forces a load below.
        ImagePreviewViewHolder gridItemHolder = null;
        ImageView imgView;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_image_view_preview,
                    null);
            imgView = convertView.findViewById(R.id.image);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            imgView.setOnClickListener(this);
        } else {
            imgView = convertView.findViewById(R.id.image);
            gridItemHolder = (ImagePreviewViewHolder) imgView.getTag();
        }
        // A recycled cell tagged "a.jpg" that is now at a position holding "b.jpg" gets its
        // "a.jpg" load cancelled before the new one starts.
        if (gridItemHolder == null || !gridItemHolder.path.equals(imagePaths[position])) {
            if (gridItemHolder != null) {
                gridItemHolder.loader.cancel();
            }
            gridItemHolder = new ImagePreviewViewHolder();

            gridItemHolder.loader = new ParallelAsyncPictureLoader(context, imgView,
                    imagePaths[position], true, imageSize);
            gridItemHolder.loader.executeParallel();
            gridItemHolder.path = imagePaths[position];
            // The tag sits on the image view, the same view that receives clicks, so onClick finds
            // the path there.
            imgView.setTag(gridItemHolder);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        final ImagePreviewViewHolder holder = (ImagePreviewViewHolder) v.getTag();
        // The tag is always set in the same getView call that attaches this listener.
        listener.onAction(holder.path);
    }
}
