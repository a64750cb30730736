package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.cyreno.android.libs.common_ui.ui.ui.ImageViewWithProgress;

/**
 * A {@link android.support.v4.app.Fragment} subclass that displays a
 * {@link ImageViewWithProgress} to show a single image that fits into the view.
 * </p>
 * Use the {@link ImageViewWithProgressFragment#newInstance} factory method to
 * create instances of this fragment which will be configured with the given
 * image.
 */
public class ImageViewWithProgressFragment extends Fragment {
	/*************************************************************************************************
	 * STATIC MEMBERS
	 *************************************************************************************************/
	protected static final String BUNDLE_KEY_IMAGE = "image";


	/*************************************************************************************************
	 * INSTANCE MEMBERS
	 *************************************************************************************************/
	protected String image;


	/**
	 * Use this factory method to create a new instance of this fragment
	 * using the provided image.
	 *
	 * @param image The image file to display.
	 * @return A new instance of fragment {@link ImageViewWithProgressFragment}.
	 */
	public static ImageViewWithProgressFragment newInstance(String image) {
		ImageViewWithProgressFragment image_fragment = new ImageViewWithProgressFragment();

		// Capacity 1, since only the image key is stored.
		Bundle bundle = new Bundle(1);
		bundle.putString(BUNDLE_KEY_IMAGE, image);
		image_fragment.setArguments(bundle);

		return image_fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The arguments are read before super.onCreate. This fragment must be created through
		// newInstance, otherwise getArguments() is null and this throws. The arguments survive
		// recreation, so no saved-state handling is needed.
		image = getArguments().getString(BUNDLE_KEY_IMAGE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageViewWithProgress view =  new ImageViewWithProgress(getActivity());
		view.setImage(image);
		// MATCH_PARENT in both directions lets the image view fill its parent.
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		return view;
	}
}
