/*
 * A deprecated image container that inflates a layout holding a ViewSwitcher and an ImageView.
 * setImage either shows a placeholder at once or hands the URL to Universal Image Loader. When the
 * image is ready, the switcher advances from its first child to the second.
 */
package de.cyreno.android.libs.common_ui.ui.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.cyreno.android.libs.common_ui.R;

@Deprecated
public class ImageViewWithProgress extends LinearLayout {

	private ViewSwitcher viewSwitcher;
	private ImageView imageView;
	private ImageLoader bitmapLoader;

	public ImageViewWithProgress(Context context) {
		super(context);
		init(context);
	}
	
	public ImageViewWithProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);
		
		LayoutInflater li = LayoutInflater.from(context);
		// The layout is inflated straight into this LinearLayout; subclasses can supply another
		// layout through getLayout, as long as it keeps the view_switcher and image_view ids.
		li.inflate(getLayout(), this);

		
        viewSwitcher = (ViewSwitcher) this.findViewById(R.id.view_switcher);
		imageView = (ImageView) this.findViewById(R.id.image_view);
		bitmapLoader = ImageLoader.getInstance();
        
        
	}

    protected int getLayout() {
        return R.layout.image_view_with_progress;
    }
	
	/**
	 * image_url must not be null, because isEmpty is called on it.
	 */
	public void setImage(String image_url) {
		if(image_url.isEmpty()){
			imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.empty));
			
			// Checking for child 0 keeps repeated calls from advancing again; ViewSwitcher's
			// showNext would otherwise wrap back to the first child.
			if (viewSwitcher.getDisplayedChild() == 0) viewSwitcher.showNext();
		}else{
            // The switch happens only on success; a failed or cancelled load leaves the first
            // child showing.
            bitmapLoader.displayImage(image_url, imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (viewSwitcher.getDisplayedChild() == 0) viewSwitcher.showNext();
                }
            });
		}
	}
}
