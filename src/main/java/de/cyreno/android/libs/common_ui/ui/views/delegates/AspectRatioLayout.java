package de.cyreno.android.libs.common_ui.ui.views.delegates;

/**
 * Implemented by views whose measured size keeps a fixed width-to-height ratio.
 */
public interface AspectRatioLayout {

	/**
	 * Sets the aspect ratio to {@code aspectRatio} and calls {@link android.view.View#requestLayout()}
	 *
	 * @param aspectRatio the ratio of width to height
	 */
	public void setAspectRatio(float aspectRatio);
}
