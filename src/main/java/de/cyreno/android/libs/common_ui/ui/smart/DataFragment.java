package de.cyreno.android.libs.common_ui.ui.smart;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Forwards lifecycle calls to a delegate that owns the load and fill state.
 */
public abstract class DataFragment extends Fragment implements FragmentDataLoader {
	/**
	 * This field must be initialized immediately.
	 * In subclasses, if an instance field or method is required, an anonymous
	 * class is necessary to call these methods before the subclass
	 * instance is initialized
	 */
	protected DataFragmentDelegate dataFragmentDelegate = createDataFragmentDelegate();

	/**
	 * This will be called in the constructor
	 */
	protected abstract DataFragmentDelegate createDataFragmentDelegate();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataFragmentDelegate.onCreate();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		dataFragmentDelegate.onViewCreated();
	}

	@Override
	public void onResume() {
		super.onResume();
		dataFragmentDelegate.onResume();
	}

	@Override
	public void onDestroyView() {
		// The view is marked gone before the superclass tears it down, so a late load result
		// cannot fill a destroyed view.
		dataFragmentDelegate.onDestroyView();
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Set before saving, so fills stay suppressed until the next onCreate or onResume.
		dataFragmentDelegate.onSaveInstanceState();
		super.onSaveInstanceState(outState);
	}
}
