/*
 * onCreate installs the navigation helper, the store adapter and the purchase packages, then
 * starts push handling. initializeApp and onAppInitFailed implement ApplicationInitializer.
 * Start-up chains the app task run and then the acting-user fetch, and both feed one
 * SimpleDeferred whose promise is returned at once. The intent getters only forward to each
 * activity's static getStartIntent, and the one intent helper is shared by navigation and
 * getIntentHelper.
 */
package de.quaneza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import de.cyreno.android.libs.clientbackend.app_tasks.AppTaskManager;
import de.cyreno.android.libs.clientbackend.app_tasks.tasks.ClearCacheTask;
import de.cyreno.android.libs.clientbackend.app_tasks.tasks.ClearEpgDatabaseTask;
import de.cyreno.android.libs.clientbackend.core.ApplicationInitializer;
import de.cyreno.android.libs.clientbackend.iab.shiny.IapManager;
import de.cyreno.android.libs.clientbackend.iab.shiny.StoreAdapter;
import de.cyreno.android.libs.clientbackend.push.PushManager;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.GenericFailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;
import de.cyreno.android.libs.common_ui.ui.iap.universe.IapFeature;
import de.cyreno.android.libs.common_ui.ui.iap.universe.features.FullAdFree;
import de.cyreno.android.libs.common_ui.ui.iap.universe.features.NoAppStartAd;
import de.cyreno.android.libs.common_ui.ui.iap.universe.packages.ProOnePackageFactory;
import de.cyreno.android.libs.common_ui.ui.iap.universe.packages.ProTVPackageFactory;
import de.quaneza.backend.iap.features.UnlimitedPushes;
import de.quaneza.ui.activities.VSPublisherActivity;
import de.quaneza.ui.activities.VSStartActivity;
import de.quaneza.ui.activities.VSWebViewActivity;
import de.quaneza.ui.activities.video.VSVideoDetailActivity;
import de.quaneza.ui.fragments.VSPublisherDetailFragment;
import de.quaneza.ui.fragments.VSSplashFragment;
import de.quaneza.ui.helper.VSNavigationHelper;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

/**
 * The app's application: sets up navigation, push, in-app purchases and the app start tasks, and
 * gives the intents of the app's own screens.
 */
public class VSApplication extends CFMainUserApplication implements ApplicationInitializer {

    /**
     * One helper for the application's whole life, created before onCreate so the navigation
     * helper and every getIntentHelper caller share it.
     */
    private final VSAppIntentHelper intentHelper = new VSAppIntentHelper();

    @Override
    public void onCreate() {
        // Base setup runs before the app's own.
        super.onCreate();
        // Replaces the inherited navigation helper with the app's menu and action bar handling.
        mNavigationHelper = new VSNavigationHelper(this, intentHelper);

        // The licence key is a setting the project leaves empty, so no purchase signature verifies.
        IapManager.setStoreAdapter(new StoreAdapter() {
            @Override
            public String getLicenceKey() {
                // Read from resources each time the adapter is asked, not cached.
                return getString(R.string.iap_licence_key);
            }
        });
        // Pro TV is not shown in the overview; the live TV's info screen opens its details.
        IapManager.registerPackages(new ProOnePackageFactory().createPackage(this,
                new IapFeature[]{new UnlimitedPushes(), new FullAdFree(), new NoAppStartAd()}),
                new ProTVPackageFactory().createPackage(this, new IapFeature[0]));

        // Push setup gets the application itself as its context.
        PushManager.getInstance().initialize(this);
    }

    /**
     * The covariant return type lets callers use the app-only getters without a cast.
     */
    @Override
    public VSAppIntentHelper getIntentHelper() {
        return intentHelper;
    }

    @Override
    public Intent getStartActivityIntent(Context context) {
        return VSStartActivity.getStartIntent(context);
    }

    public Intent getPublisherIntent(Context context, String publisherId) {
        return VSPublisherActivity.getStartIntent(context, publisherId);
    }

    public Intent getPublisherIntent(Context context, String publisherId,
            VSPublisherDetailFragment.VIEW_DELEGATION returnToTab, String relatedId) {
        // Overload for opening a publisher on a given tab together with a related item's id.
        return VSPublisherActivity.getStartIntent(context, publisherId, returnToTab, relatedId);
    }

    public Intent getVideoDetailsIntent(Context context, String publisherId, String videoId) {
        return VSVideoDetailActivity.getStartIntent(context, publisherId, videoId);
    }

    public Intent getWebViewIntent(Context context, String url) {
        return VSWebViewActivity.getStartIntent(context, url);
    }

    @Override
    public Fragment getSplashScreenFragment() {
        // A new fragment on every call, never a shared one.
        return new VSSplashFragment();
    }

    /**
     * Runs the app start tasks, then restores the session. A missing session does not fail the
     * start; failed tasks do.
     */
    @Override
    public Promise<Void, Exception, Void> initializeApp(Context applicationContext) {
        // Settled once: resolved after the user fetch, or rejected through GenericFailDelegation
        // when the tasks fail.
        final SimpleDeferred initDfd = new SimpleDeferred();
        // Both clearing tasks are handed over in one call, before any session work.
        new AppTaskManager(applicationContext).executeTasks(new ClearCacheTask(), new ClearEpgDatabaseTask())
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object result) {
                        // The user fetch starts only after the tasks are done.
                        fetchActingUser().always(new AlwaysCallback<Void, Exception>() {
                            @Override
                            public void onAlways(Promise.State state, Void resolved, Exception rejected) {
                                // The state and both result values are ignored, so every outcome
                                // of the fetch resolves start-up.
                                initDfd.resolve();
                            }
                        });
                    }
                })
                .fail(new GenericFailDelegation(initDfd));
        // Returned before the tasks finish; callers attach their callbacks to it.
        return initDfd.promise();
    }

    @Override
    public void onAppInitFailed(Exception exception, Activity activity) {
        // Finishing the activity ends the screen the failed start belonged to.
        Toast.makeText(activity, R.string.error_loading_fragment_data, Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
