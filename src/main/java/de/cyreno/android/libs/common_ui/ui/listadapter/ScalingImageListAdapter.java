/*
 * Shows a list of image URIs, loading each one into its row's ImageView through the shared image
 * loader. After an image finishes loading, the row's height and a width derived from that height
 * and the bitmap are remembered per position. Later getView calls for that position apply these
 * sizes to the layout parameters before loading starts, so recreated rows keep their size. The
 * remembered sizes are dropped whenever the data set changes.
 */
package de.cyreno.android.libs.common_ui.ui.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.helper.ImageLoadOptions;
import de.cyreno.android.libs.common_ui.ui.views.ImageSliderContainer;
import de.cyreno.android.libs.common_ui.ui.views.ScalingImageView;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class ScalingImageListAdapter extends ArrayAdapter<String> {

    private final ImageLoader imageLoader;

    /**
     * Contains the measured dimensions per position, so views that are created again
     * get the correct size before their image is loaded.
     */
    private final Map<Integer, int[]> dimensionMemory = new HashMap<>();
    private ImageSliderContainer.OnImageClickListener onImageClickListener;

    /**
     * Runs the other constructor first, so the image loader is set before the click listener.
     */
    public ScalingImageListAdapter(final Context context, final ImageSliderContainer.OnImageClickListener onImageClickListener) {
        this(context);
        this.onImageClickListener = onImageClickListener;
    }

    public ScalingImageListAdapter(final Context context) {
        super(context, 0);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        // Rows are recycled with the holder stored in the view tag; the inflated layout must
        // contain an ImageView with the id image.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(getLayoutId(), parent, false);

            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only positions whose image has already finished loading have an entry; other rows keep
        // the size from the layout or from the recycled row.
        if (dimensionMemory.containsKey(position)) {
            final int[] dimensions = dimensionMemory.get(position);

            final ViewGroup.LayoutParams layoutParams = viewHolder.imageView.getLayoutParams();

            layoutParams.width = dimensions[0];
            layoutParams.height = dimensions[1];

            viewHolder.imageView.setLayoutParams(layoutParams);
        }

        // With a listener, each bind replaces the click handler so it reports the current
        // position; without one, no handler is set here.
        if (onImageClickListener != null) {
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onImageClickListener.onImageClick(v, position);
                }
            });
        }

        // The width comes from ScalingImageView.calculateTargetWidth for the view's current
        // height, and the pair is stored as width then height, the order read back above.
        imageLoader.displayImage(getItem(position), viewHolder.imageView, getImageDisplayOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                // store the dimensions after imageLoader has finished downloading
                dimensionMemory.put(position, new int[]{
                        ScalingImageView.calculateTargetWidth(view.getHeight(), loadedImage),
                        view.getHeight()
                });
            }
        });

        return convertView;
    }

    protected DisplayImageOptions getImageDisplayOptions() {
        return ImageLoadOptions.getDefault();
    }

    protected int getLayoutId() {
        return R.layout.image_slider_item;
    }

    @Override
    public void notifyDataSetChanged() {
        // Positions may now refer to other images, so sizes stored for the old contents are
        // discarded before the list is redrawn.
        dimensionMemory.clear();
        super.notifyDataSetChanged();
    }

    public static final class ViewHolder {
        public ImageView imageView;
    }
}
