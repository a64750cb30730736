/*
 * Measuring helper that a View owns and calls from its own onMeasure to keep a width-to-height
 * ratio, 16:9 by default. Height is derived from the available width. When that height exceeds a
 * nonzero height limit, width is derived from the height instead. setAspectRatio stores the ratio
 * and asks the owning view for a new layout.
 */
package de.cyreno.android.libs.common_ui.ui.views.delegates;

import android.view.View;
import android.view.View.MeasureSpec;

public class AspectRatioLayoutDelegate implements AspectRatioLayout {

	private View delegateTarget;
	private float aspectRatio = 16f / 9f;
	/**
	 * One instance is reused and overwritten by every onMeasure call, so callers read the returned
	 * specs before the next measure.
	 */
	private AspectRatioMeasureSpecs aspectRatioMeasureSpecs;

	public AspectRatioLayoutDelegate(View delegateTarget) {
		this.delegateTarget = delegateTarget;
		aspectRatioMeasureSpecs = new AspectRatioMeasureSpecs();
	}

	@Override
	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
		delegateTarget.requestLayout();
	}

	public AspectRatioMeasureSpecs onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMeasureSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMeasureSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// Example at 16:9: a width of 1600 gives 900; the cast truncates toward zero.
		int height = (int) (widthMeasureSpecSize / aspectRatio);

		// A zero height size means no height limit, so the width-derived height is used. Example:
		// width 1600, limit 720: 900 > 720, so width becomes exactly 1280 and the height spec
		// passes through unchanged.
		if (height > heightMeasureSpecSize && heightMeasureSpecSize != 0) {
			int width = (int) (heightMeasureSpecSize * aspectRatio);
			aspectRatioMeasureSpecs.setWidthMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
			aspectRatioMeasureSpecs.setHeightMeasureSpec(heightMeasureSpec);
		} else {
			// The incoming width spec is kept with its original mode.
			aspectRatioMeasureSpecs.setWidthMeasureSpec(widthMeasureSpec);
			aspectRatioMeasureSpecs.setHeightMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}

		return aspectRatioMeasureSpecs;
	}

	public static class AspectRatioMeasureSpecs {
		int widthMeasureSpec;
		int heightMeasureSpec;

		public void setWidthMeasureSpec(int widthMeasureSpec) {
			this.widthMeasureSpec = widthMeasureSpec;
		}

		public void setHeightMeasureSpec(int heightMeasureSpec) {
			this.heightMeasureSpec = heightMeasureSpec;
		}

		public int getWidthMeasureSpec() {
			return widthMeasureSpec;
		}

		public int getHeightMeasureSpec() {
			return heightMeasureSpec;
		}
	}
}
