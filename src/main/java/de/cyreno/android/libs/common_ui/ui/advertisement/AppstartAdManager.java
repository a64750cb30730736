/*
 * Shows an app-start video ad, driven by activity lifecycle callbacks. On each resume it remembers
 * the current FragmentActivity. Unless a request is already running, it starts one when no ad has
 * been shown yet or the app was away longer than the grace period: it fetches the acting user,
 * loads the ad through AppstartAdDelegate and shows it. If no activity is current when the ad is
 * ready, showing waits for the next resume. These callbacks share the flags requestingAd,
 * didShowAdOnce and showAdOnResume.
 */
package de.cyreno.android.libs.common_ui.ui.advertisement;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIAlwaysCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.system.DefaultActivityLicecycleCallbacks;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class AppstartAdManager extends DefaultActivityLicecycleCallbacks {

    /**
     * 1000 * 60 * 10 ms is 600,000 ms, or ten minutes.
     */
    private static final long AD_DISPLAY_GRACE_PERIOD = 1000 * 60 * 10;

    private FragmentActivity currentActivity;
    private long userLeftActivityTime = 0;
    private boolean requestingAd = false;
    private boolean didShowAdOnce = false;
    private boolean showAdOnResume = false;

    private AppstartAdDelegate adDelegate = new AppstartAdDelegate();

    /**
     * Clears requestingAd when loading fails, so a later resume may try again.
     */
    private FailCallback<Exception> stopRequest = new FailCallback<Exception>() {
        @Override
        public void onFail(Exception result) {
            requestingAd = false;
        }
    };

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof FragmentActivity) {
            currentActivity = (FragmentActivity) activity;
            // An ad that was held back runs here, before the check for a new request below.
            if (showAdOnResume) {
                showAdOnResume = false;
                showAd();
            }
        }
        // Example: after an ad has been shown, a pause at 0 and a resume at 300,000 ms give
        // 300,000, which is not above 600,000, so no request starts; a resume at 700,000 ms starts
        // one.
        if (!requestingAd && (!didShowAdOnce || System.currentTimeMillis() - userLeftActivityTime > AD_DISPLAY_GRACE_PERIOD)) {
            requestingAd = true;
            ((CFMainUserApplication) activity.getApplication())
                    .fetchActingUser()
                    .always(new UIAlwaysCallback<Void, Exception>() {
                        @Override
                        protected void always(Promise.State state, Void doneResponse, Exception rejectResponse) {
                            adDelegate.doLoadData()
                                    .done(new UIDoneCallback<Void>() {
                                        @Override
                                        public void done(Void result) {
                                            showAd();
                                        }
                                    })
                                    .fail(stopRequest);
                        }
                    });
        }
    }

    /**
     * With a current activity, the ad is shown and the flags are reset once it finishes; otherwise
     * showAdOnResume defers showing to the next resume.
     */
    private void showAd() {
        if (currentActivity != null) {
            adDelegate.showAdvertisement(currentActivity).always(new AlwaysCallback<Boolean, Exception>() {
                @Override
                public void onAlways(Promise.State state, Boolean result, Exception rejected) {
                    // Once set, didShowAdOnce stays true. result is null when the ad request failed.
                    didShowAdOnce = didShowAdOnce || (result != null && result);
                    showAdOnResume = false;
                    requestingAd = false;
                }
            });
        } else {
            showAdOnResume = true;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        currentActivity = null;
        // Every pause restarts the grace-period clock, also a pause when switching between two
        // activities of the app.
        userLeftActivityTime = System.currentTimeMillis();
    }

}
