package de.cyreno.android.libs.clientbackend.core.advertisement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Provides access to advertisements
 *
 * Creating a new CFAdvertisementHelper instance will call the abstract initAds() method
 * with which you then register the Advertising Providers (CFAdFramework).
 * When you call CFAdvertisementHelper::requestAd() this class requests the first, then if
 * it fails the second and so on
 *
 * Use the CFAdvertisementHelper::addFramework() method to add a CFAdFramework to the
 * Framework Queue (the queue is asked in the order, you add the frameworks in).
 *
 * This should provide an easy interface for people wanting to use this
 *
 * For more information about the CFAdFramework, see:
 * @see de.cyreno.android.libs.clientbackend.core.advertisement.CFAdFramework
 */

public abstract class CFAdvertisementHelper extends CFAdFrameworkManager {

    /** The context of the current application */
    protected Context context;

    /**
     * This constructor is using the base constructor of the CFAdFrameworkManager class
     *
     * Then calling the abstract initAds method, so that the advertisement type can be chosen
     *
     * After initializing the ads, you can only add them, if you implement to CFAdFramework class
     * See the doc of the CFAdFramework class for more information
     *
     * @param context The Context of the current Fragment/Activity
     */
    public CFAdvertisementHelper(Context context) {
        super();
        this.context = context;
        // initAds runs inside this constructor, before subclass field initializers and constructor
        // bodies run. Only context and the statistics collector are set at that point.
        initAds();
    }

    /**
     * This constructor is using the constructor with parameter of the base CFAdFrameworkManager
     * class
     *
     * Then calling the abstract initAds method, so that the advertisement type can be chosen
     *
     * After initializing the ads, you can only add them, if you implement to CFAdFramework class
     * See the doc of the CFAdFramework class for more information
     *
     * @param context The Context of the current Fragment/Activity
     */
    public CFAdvertisementHelper(Context context, CFAdFrameworkStatisticsCollector statisticsCollector) {
        super(statisticsCollector);
        this.context = context;
        initAds();
    }

    /**
     * This method is used to add advertisements to the Advertising Providers Queue.
     *
     * This method is called by the Initializer (the constructor) and gets implemented by the new
     * class that is using that
     *
     */
    abstract protected void initAds();

    /**
     * Request a banner ad and show the container once it is loaded
     *
     * @param ad_container the container for the advertisement
     */
    public void requestAd(final ViewGroup ad_container) {
            // Requests a banner and only ever makes the container visible on success. A failure
            // leaves its visibility as the caller set it.
            super.requestAd(
                    ad_container,
                    CFAdFrameworkManager.BANNER,
                    new CFAdRequestHandler() {
                        @Override
                        public void onSuccess(View ad_view) {
                            ad_container.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure() {
                        }
                    }
            );
    }
}
