/*
 * A video ad delegate for app start that skips the ad on the first app start. doLoadData first
 * reads app statistics through AppTaskManager. When there has been more than one start it runs the
 * parent's loading and settles its own deferred after that; otherwise it resolves at once. A
 * failure to read the statistics is passed on to the returned promise through FailDelegation.
 */
package de.cyreno.android.libs.common_ui.ui.advertisement;

import de.cyreno.android.libs.clientbackend.app_tasks.AppStatistics;
import de.cyreno.android.libs.clientbackend.app_tasks.AppTaskManager;
import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager.AdvertisementSettingsManager;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.GenericAlwaysDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.common_ui.R;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

public class AppstartAdDelegate extends VideoAdDelegate {

    public AppstartAdDelegate() {
        // Fixes the ad type to the app-start video and takes the mediation id from a string
        // resource.
        super(AdvertisementSettingsManager.AD_TYPE.APP_START_VIDEO, R.string.dfp_appstart_video_mediation_id);
    }

    @Override
    public Promise<Void, Exception, ?> doLoadData() {
        final SimpleDeferred checkAppStartVideo = new SimpleDeferred();

        // the video ad is only shown from the second app start on
        new AppTaskManager(CFApplication.getAppContext())
                .getAppStatistics()
                .done(new DoneCallback<AppStatistics>() {
                    @Override
                    public void onDone(AppStatistics result) {
                        // On the first start getCurrentAppStarts returns 1, so isVideoAdEnabled
                        // becomes false and the promise resolves without loading an ad. On the
                        // second start it returns 2, so the parent loads the ad.
                        isVideoAdEnabled = result.getCurrentAppStarts() > 1;

                        if (isVideoAdEnabled) {
                            // The parent's outcome goes to checkAppStartVideo through
                            // GenericAlwaysDelegation; it is registered with always, so both
                            // success and failure reach it.
                            AppstartAdDelegate.super
                                    .doLoadData()
                                    .always(new GenericAlwaysDelegation(checkAppStartVideo));
                        } else {
                            checkAppStartVideo.resolve();
                        }
                    }
                })
                .fail(new FailDelegation<AppStatistics>(checkAppStartVideo));
        // The promise is returned at once, and callers wait on it for the asynchronous check.
        return checkAppStartVideo.promise();
    }

}
