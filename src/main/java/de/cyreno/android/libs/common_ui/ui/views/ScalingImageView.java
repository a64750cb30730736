/*
 * Resizes the view and its bitmap so the bitmap fills the view's height at its own aspect ratio,
 * using a fallback dimension when the view has no height yet. Subclasses can change that fallback
 * through getFallbackHeightDimen.
 */
package de.cyreno.android.libs.common_ui.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.cyreno.android.libs.common_ui.R;

public class ScalingImageView extends ImageView {

	public ScalingImageView(Context context) {
		super(context);
	}

	public ScalingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScalingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static int calculateTargetWidth(int h, Bitmap bm) {
		// Keep the bitmap's aspect ratio at the target height
		float factor = (float) h / bm.getHeight();
		return Math.round(bm.getWidth() * factor);
	}

	private int dpToPx(int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Before layout the height is 0, so the fallback dimension resource sets the target height
		// instead.
		int targetHeight = getHeight() == 0 ? getResources().getDimensionPixelSize(getFallbackHeightDimen()) : getHeight();
		int targetWidth = calculateTargetWidth(targetHeight, bm);

		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(targetWidth, targetHeight);
		} else {
			lp.width = targetWidth;
			lp.height = targetHeight;
		}
		// Width and height are fixed to the computed values, so the view matches the scaled bitmap
		// exactly.
		setLayoutParams(lp);

		// The false flag turns off bilinear filtering for the scaled copy.
		super.setImageBitmap(Bitmap.createScaledBitmap(bm, targetWidth, targetHeight, false));
	}

	protected int getFallbackHeightDimen() {
		return R.dimen.image_slider_item_height;
	}
}
