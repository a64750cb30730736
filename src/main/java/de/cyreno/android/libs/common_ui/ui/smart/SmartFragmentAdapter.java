package de.cyreno.android.libs.common_ui.ui.smart;

import org.jdeferred.Promise;

/**
 * The activity calls loadData, then calls fillView(true) on success or onDataLoadError on failure.
 */
public interface SmartFragmentAdapter {
	/** It is assumed that the fragment was added to the activity already */
	public Promise<?, Exception, ?> loadData();

	public void onDataLoadError(Exception e);

	/**
	 * @param isDataNew indicates whether this call should conduce any UI changes.
	 * 			If the call results from a re-creation of the activity (i.e. device orientation change)
	 * 	        the result will be false, otherwise (i.e. data was loaded) it will be true.
	 */
	public void fillView(boolean isDataNew);

	public boolean isAttached();
}
