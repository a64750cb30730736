/*
 * Base for fragments that show one IAP package: the package uid travels in an argument bundle,
 * onCreate recovers the params and looks the package up through IapManager, then DataFragment
 * setup runs. Loading goes through an AutoLoadingDataFragmentDelegate with this fragment as event
 * listener; by default a load resolves at once. When a load is triggered inside a CFActivity, a
 * loading dialog tied to the load promise is shown.
 */
package de.cyreno.android.libs.common_ui.ui.fragments;

import android.os.Bundle;

import de.cyreno.android.libs.clientbackend.iab.shiny.IAPPackage;
import de.cyreno.android.libs.clientbackend.iab.shiny.IapManager;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.smart.AutoLoadingDataFragmentDelegate;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragment;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragmentDelegate;

import org.jdeferred.Promise;

public abstract class DefaultIapPackageFragment extends DataFragment implements DataFragmentDelegate.DataEventListener {

	protected IAPPackage iapPackage;
	private Bundle params;

	protected static Bundle createArgumentBundle(String iapPackageUid) {
		Bundle b = new Bundle(1);
		// onCreate reads the uid back under this same key, so both must match.
		b.putString("iap_package", iapPackageUid);
		return b;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// iapPackage is set before super.onCreate so it is already available to anything that call
		// triggers.
		this.params = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);
		iapPackage = new IapManager(getActivity()).getPackageByUid(params.getString("iap_package"));
		super.onCreate(savedInstanceState);
	}

	@Override
	protected DataFragmentDelegate createDataFragmentDelegate() {
		AutoLoadingDataFragmentDelegate f = new AutoLoadingDataFragmentDelegate(this);
		f.setDataEventListener(this);
		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBundle("params", params);
		super.onSaveInstanceState(outState);
	}

	@Override
	public Promise<?, Exception, ?> doLoadData() {
		// by default, no data needs to be loaded
		return new SimpleDeferred().resolve();
	}

	@Override
	public void onDataFailedToLoad(Exception exception) {
	}

	@Override
	public long getTTL() {
		// Time to live of 60 * 1000 = 60,000 ms, one minute; the long literal makes the product a
		// long.
		return 60 * 1000l;
	}

	@Override
	public void onTriggerDataLoad(final Promise dataLoadPromise) {
		// An instanceof check is false for null too, so no dialog appears when the fragment is
		// detached or the activity is not a CFActivity.
		if (getActivity() instanceof CFActivity) {
			// Posting to the UI thread lets this callback arrive from any thread, since dialogs
			// must be shown on the main thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((CFActivity) getActivity()).showLoadingDialog(dataLoadPromise, getString(R.string.loading_products));
				}
			});
		}
	}
}
