/*
 * Makes a flipper's height an exact multiple of one row's height. It reads the measured height of
 * a view nested three levels inside the first child. It counts the views inside the second child's
 * first container. The flipper is then measured with exactly that product as its height.
 */
package de.cyreno.android.libs.common_ui.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;

public class SizeAwareAdapterViewFlipper extends AdapterViewFlipper {
	public SizeAwareAdapterViewFlipper(Context context) {
		super(context);
	}

	public SizeAwareAdapterViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int newHeightMeasureSpec = heightMeasureSpec;

		// A missing child (null) or a child that is not a ViewGroup throws here, and the catch
		// keeps the parent's spec.
		try {
			// The measured height comes from that view's latest measure pass, so it can still be
			// zero early on.
			final View reference = ((ViewGroup) ((ViewGroup) this.getChildAt(0)).getChildAt(0)).getChildAt(0);
			final int referenceHeight = reference.getMeasuredHeight();

			if (referenceHeight != 0) {
				final int newChildCount = ((ViewGroup) ((ViewGroup) this.getChildAt(1)).getChildAt(0)).getChildCount();

				// Example: a 48 px reference and three views give exactly 144 px, replacing
				// whatever mode and size the parent passed.
				newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(referenceHeight * newChildCount, MeasureSpec.EXACTLY);
			}
		} catch (final Exception e) {
			// Don't adapt size at all
		}

		super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
	}
}
