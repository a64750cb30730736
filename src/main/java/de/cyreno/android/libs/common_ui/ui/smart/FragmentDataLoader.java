package de.cyreno.android.libs.common_ui.ui.smart;

import org.jdeferred.Promise;

public interface FragmentDataLoader {

	/**
	 * Called when the fragment has been loaded (may not be attached to an activity!)
	 * @param isDataNew indicates whether this call should conduce any UI changes.
	 * 			If the call results from a re-creation of the activity (i.e. device orientation change)
	 * 	        the result will be false, otherwise (i.e. data was loaded) it will be true.
	 */
	public void doFillView(boolean isDataNew);

	/**
	 * It is assumed that the fragment was added to the activity already
	 * @return Promise promise ignores the output values, only counts whether resolve or fail
	 */
	public Promise<?, Exception, ?> doLoadData();

	/**
	 * Milliseconds that loaded data stays fresh, counted from the last successful load.
	 */
	public long getTTL();

	/**
	 * The delegate calls this only while a view exists and state is unsaved, with any OneReject
	 * already unwrapped.
	 */
	void onDataFailedToLoad(Exception o);
}
