/*
 * Shows a list of image URIs in one of three layouts, chosen by count: an empty layout, a single
 * image, or a horizontal slider for two or more images. A ContainerAdapter supplies the layout
 * resources and fills them in, so a subclass can change the layouts or react to image clicks by
 * overriding its hooks. Each call to setImages replaces the adapter and all child views.
 */
package de.cyreno.android.libs.common_ui.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.listadapter.ScalingImageListAdapter;

import org.lucasr.twowayview.TwoWayView;

public class ImageSliderContainer extends FrameLayout {

	private ContainerAdapter adapter;

	public ImageSliderContainer(Context context) {
		super(context);
	}

	public ImageSliderContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageSliderContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImages(String[] images) {
		setImages(images, new ContainerAdapter(getContext()));
	}

	/**
	 * The adapter is stored first because the branch below reads the layout ids and fill hooks
	 * from the stored field.
	 */
	public void setImages(String[] images, ContainerAdapter containerAdapter) {
		setAdapter(containerAdapter);

		if (getChildCount() > 0) {
			this.removeAllViews();
		}

		if (images.length == 0) {
			// inflate attaches the chosen layout directly to this container, so the fill hooks can
			// find the layout's views from this container.
			inflate(getContext(), adapter.getEmptyLayout(), this);
			adapter.fillEmptyLayout(this);
		} else if (images.length == 1) {
			inflate(getContext(), adapter.getSingleLayout(), this);
			adapter.fillSingleLayout(this, images[0]);
		} else {
			inflate(getContext(), adapter.getMultiLayout(), this);
			adapter.fillMultiLayout(this, images);
		}
	}

	public void setAdapter(ContainerAdapter adapter) {
		this.adapter = adapter;
	}

	public static interface OnImageClickListener {
		public void onImageClick(View view, int which);
	}

	/**
	 * Default adapter; layouts returned by overrides must still contain R.id.slider or R.id.image
	 * if the default fill methods are kept.
	 */
	public static class ContainerAdapter implements OnImageClickListener {

		private Context context;

		public ContainerAdapter(Context context) {
			this.context = context;
		}

		protected Context getContext() {
			return context;
		}

		protected ArrayAdapter<String> getImageListAdapter() {
			return new ScalingImageListAdapter(context);
		}

		protected void fillMultiLayout(View container, String[] images) {
			TwoWayView twoWayView = (TwoWayView) container.findViewById(R.id.slider);
			ArrayAdapter<String> listAdapter = getImageListAdapter();
			twoWayView.setAdapter(listAdapter);
			// Items are added after the list adapter is attached to the TwoWayView.
			listAdapter.addAll(images);
		}

		protected void fillSingleLayout(View container, String image) {
			ImageView imageView = (ImageView) container.findViewById(R.id.image);

			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// A single image is always reported as index 0.
					onImageClick(view, 0);
				}
			});

			ImageLoader.getInstance().displayImage(image, imageView);
		}

		protected void fillEmptyLayout(View container) {
			// Nothing to fill by default; subclasses may override
		}

		//region Layouts
		protected int getMultiLayout() {
			return R.layout.image_slider_multi;
		}

		protected int getSingleLayout() {
			return R.layout.image_slider_single;
		}

		protected int getEmptyLayout() {
			return R.layout.image_slider_empty;
		}
		//endregion

		@Override
		public void onImageClick(View view, int which) {
			// No-op by default; subclasses may override
		}
	}
}
