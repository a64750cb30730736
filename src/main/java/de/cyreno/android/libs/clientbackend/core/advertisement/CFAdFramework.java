package de.cyreno.android.libs.clientbackend.core.advertisement;

import android.view.View;

/**
 * This is a very rudimential interface, that should be implemented by an Advertising SDK
 *
 * It is used to abstract some parts, so that it is possible to add Advertising Providers easily
 */
public interface CFAdFramework {

    /**
     * Load the given type of the advertisement
     *
     * In this method the given advertisement conent should be loaded and a view that is capable
     * to display the advertisement is returned
     *
     * If it is not possible to load the advertisement, the CFAdRequestHandler::onFailure method
     * should get called
     *
     * @param ad_type The type of Ad that should be loaded, if the AdProvider does not support
     *                that ad_type, the onFailure method should get called
     * @param request_handler the cfadrequesthandler to inform about success / fail
     * @return a layout capable of displaying the advertisement content
     */
    public View loadAdvertisement(int ad_type, CFAdRequestHandler request_handler);

    /**
     * Stop and destroy the current advertisement
     */
    public void stop();
}
