package de.cyreno.android.libs.clientbackend.core.advertisement;

import android.view.View;

/**
 * This interface is used to notify callback listeners of succeeded requests (==Ad is available)
 * or failed ones
 *
 * For more information see:
 * @see de.cyreno.android.libs.clientbackend.core.advertisement.CFAdFramework::loadAdvertisement
 */
public interface CFAdRequestHandler {

    /**
     * Method gets called when the Advertisement is successfully loaded into the view
     * The view is given to the called method
     *
     *  @param ad_view the view that displays the advertisement
     */
    public void onSuccess(View ad_view);

    /**
     * Method gets called when the advertisement fails to load
     */
    public void onFailure();
}
