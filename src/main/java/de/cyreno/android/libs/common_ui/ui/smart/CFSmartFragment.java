package de.cyreno.android.libs.common_ui.ui.smart;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.common_ui.R;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

/**
 * Fragments should implement this class to either
 * have an activity load the data for them or
 * implement loadData themselves
 */
public abstract class CFSmartFragment extends Fragment implements SmartFragmentAdapter {
	/**
	 * didSaveInstanceState blocks fills until the next onCreate; didLoadData turns true only when
	 * a load resolves.
	 */
	private boolean isAttached = false, didSaveInstanceState = false, didFillView = false, didLoadData = false;

	protected Bundle paramBundle;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		didSaveInstanceState = false;
		paramBundle = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);
		onReceivedParamBundle(paramBundle);
	}

	@SuppressWarnings("deprecation")
	@Override public void onAttach(Activity activity) {
		isAttached = true;
		super.onAttach(activity);
	}

	@Override public void onResume() {
		super.onResume();
		// Catches up on a load that resolved before the view was filled. Because didFillView is
		// still false here, doFillView receives true.
		if (!didFillView && didLoadData && isAttached) {
			fillView(false);
		}
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		didSaveInstanceState = true;
		outState.putBundle("params", paramBundle);
		super.onSaveInstanceState(outState);
	}

	@Override public final Promise<?, Exception, ?> loadData() {
		// onCreate takes the params from saved state. Without saved state, the fragment arguments
		// are used instead, and the hook runs with them.
		if (paramBundle == null) {
			paramBundle = getArguments();
			onReceivedParamBundle(paramBundle);
		}
		return doLoadData().done(new DoneCallback() {
			@Override
			public void onDone(Object result) {
				didLoadData = true;
			}
		});
	};

	@Override public final void onDataLoadError(Exception e) {
		// Errors arriving after detach are dropped, because the toast needs an activity.
		if (isAttached) {
			handleDataLoadError(e);
		}
	}

	protected void handleDataLoadError(Exception e) {
		Toast.makeText(getActivity(), getString(R.string.error_loading_fragment_data), Toast.LENGTH_LONG).show();
	}

	public final void fillView(boolean dataLoaded) {
		if (isAttached && !didSaveInstanceState) {
			// isDataNew is true on the first fill or after a fresh load. A refill without new data
			// passes false.
			doFillView(!didFillView || dataLoaded);
			didFillView = true;
		}
	}

	protected void onReceivedParamBundle(Bundle paramBundle) {};

	/**
	 * Called when the fragment has been loaded (may not be attached to an activity!)
	 * @param isDataNew indicates whether this call should conduce any UI changes.
	 * 			If the call results from a re-creation of the activity (i.e. device orientation change)
	 * 	        the result will be false, otherwise (i.e. data was loaded) it will be true.
	 */
	protected abstract void doFillView(boolean isDataNew);

	@Override public void onDetach() {
		isAttached = false;
		super.onDetach();
	}

	protected abstract Promise<?, Exception, ?> doLoadData();

	@Override public boolean isAttached() {
		return isAttached;
	}
}
