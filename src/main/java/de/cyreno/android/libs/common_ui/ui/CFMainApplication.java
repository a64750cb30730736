/*
 * Sets up application-wide services and forwards ActionBar menu handling to a navigation helper
 * that subclasses supply. On creation it builds the server connector from the shared HTTP client,
 * configures the global image loader, and registers one lifecycle-callback proxy that relays
 * activity events to the current-activity listener and the app-start ad manager. The three menu
 * methods and prepareActionBar pass the login state from getUserLoginState to mNavigationHelper,
 * which this class never assigns. HockeyApp crash reporting is registered in all builds. Update
 * checks run only when the debug resource is true, and their dialog texts come from the app's
 * resources.
 */
package de.cyreno.android.libs.common_ui.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.core.backend.CFHTTPClient;
import de.cyreno.android.libs.clientbackend.core.backend.CFServerConnector;
import de.cyreno.android.libs.clientbackend.core.data.CFClientSettings;
import de.cyreno.android.libs.clientbackend.shiny.advertisement.CurrentFragmentActivityListener;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.advertisement.ActivityLifecycleCallbacksProxy;
import de.cyreno.android.libs.common_ui.ui.advertisement.AppstartAdManager;
import de.cyreno.android.libs.common_ui.ui.bl.CFAbstractNavigationHelper;
import de.cyreno.android.libs.common_ui.ui.helper.ImageLoadOptions;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.UpdateManager;
import net.hockeyapp.android.UpdateManagerListener;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Application class
 * <p/>
 * Handles navigation for the ActionBar and manages the Application state
 */
public abstract class CFMainApplication extends CFApplication {

    /**
     * Built in onCreate; getServerConnector rebuilds it the same way if it is still null.
     */
    private CFServerConnector sc;
    private CFClientSettings clientSettings;
    /**
     * A subclass must assign this before any menu or action bar method runs, otherwise those calls
     * throw NullPointerException.
     */
    protected CFAbstractNavigationHelper mNavigationHelper;

    @Override
    public void onCreate() {
        super.onCreate();

        // create our server connection
        DefaultHttpClient cfHttpCLient = CFHTTPClient.getCFHTTPClient();
        sc = new CFServerConnector(this, cfHttpCLient);

        initializeImageLoader();

        // The single registered proxy passes activity lifecycle events on to both targets added
        // below.
        ActivityLifecycleCallbacksProxy lifecycleProxy = new ActivityLifecycleCallbacksProxy();
        lifecycleProxy.addTarget(CurrentFragmentActivityListener.getInstance());
        lifecycleProxy.addTarget(new AppstartAdManager());
        registerActivityLifecycleCallbacks(lifecycleProxy);
    }


    protected void initializeImageLoader() {
        // Four loader threads, a disk cache capped at 100 files, and a memory cache of weak
        // references that the garbage collector may clear at any time.
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this).threadPoolSize(4)
                .diskCacheFileCount(100).memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(ImageLoadOptions.getDefault());
        // Verbose loader logging is turned on only in debug builds.
        if (getResources().getBoolean(R.bool.debug)) {
            configBuilder.writeDebugLogs();
        }
        ImageLoaderConfiguration config = configBuilder.build();
        ImageLoader.getInstance().init(config);
    }

    public CFServerConnector getServerConnector() {
        // Normally returns the connector made in onCreate; the else branch only runs if the field
        // is still null.
        if (sc != null) {
            return sc;
        } else {
            DefaultHttpClient cfHttpCLient = CFHTTPClient.getCFHTTPClient();
            sc = new CFServerConnector(this, cfHttpCLient);
            return sc;
        }
    }

    public void setActionBarBackgroundDrawableFix(ActionBar actionbar) {
    }

    // process the options menu creation for us
    public boolean onCreateOptionsMenu(ActionBarActivity context, Menu menu, MenuInflater inflater) {
        // The login state comes from getUserLoginState, which is false here and overridden by
        // subclasses such as CFMainUserApplication.
        boolean result = mNavigationHelper.onCreateOptionsMenu(context, menu, inflater, getUserLoginState());

        return result;
    }

    // process the options menu ui preparation for us
    public boolean onPrepareOptionsMenu(ActionBarActivity context, Menu menu) {
        boolean result = mNavigationHelper.onPrepareOptionsMenu(context, menu, getUserLoginState());

        return result;
    }


    // process a click for us
    public boolean onOptionsItemSelected(ActionBarActivity context, MenuItem item) {
        boolean result = mNavigationHelper.onOptionsItemSelected(context, item, getUserLoginState());
        return result;
    }

    /**
     * Base apps report no logged-in user, so the navigation helper always gets false unless a
     * subclass overrides this.
     */
    protected boolean getUserLoginState() {
        return false;
    }

    // process the ActionBar-Preparation for us
    public boolean prepareActionBar(ActionBarActivity activity) {
        return mNavigationHelper.onPrepareActionBar(activity);
    }

    /**
     * preparation for Hockeyapp-Updatemanager
     */
    public void hockeyAppCheckForUpdates(Activity activity) {
        // Update checks are registered only in debug builds, the same condition
        // hockeyAppUnregisterActivity uses.
        if (getResources().getBoolean(R.bool.debug)) {
            UpdateManager.register(activity, getResources()
                    .getString(R.string.hockey_app_id), new UpdateManagerListener() {

                @Override
                public String getStringForResource(int resourceID) {
                    return getGermanHockeyStrings(resourceID);

                }
            });
        }
    }

    /**
     * preparation for Hockeyapp-Crashmanager
     */
    public void hockeyAppCheckForCrashes() {
        // Unlike update checks, crash reporting is registered whatever the debug flag says.
        CrashManager.register(this, getResources().getString(R.string.hockey_app_id), new CrashManagerListener() {
            @Override
            public String getUserID() {
                // Crash reports carry the device's ANDROID_ID only in debug builds; other builds
                // send an empty user id.
                if (getResources().getBoolean(R.bool.debug)) {
                    return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                } else {
                    return "";
                }
            }

            @Override
            public String getStringForResource(int resourceID) {
                return getGermanHockeyStrings(resourceID);
            }

            @Override
            public boolean onCrashesFound() {
                return true;
            }
        });
    }

    // unregister our activity from Hockeyapp
    public void hockeyAppUnregisterActivity() {
        // Same debug guard as hockeyAppCheckForUpdates, so unregistering only happens where
        // registering did.
        if (getResources().getBoolean(R.bool.debug)) {
            UpdateManager.unregister();
        }
    }

    // maps HockeyApp string ids to the app's localized strings
    private String getGermanHockeyStrings(int resourceID) {
        String result = "";
        // Ids 0 to 12 each select one resource string, for example 4 gives
        // hockey_download_failed_dialog_title; any other id matches no case and the initial empty
        // result is returned.
        switch (resourceID) {
            case 0:
                result = getResources().getString(R.string.hockey_crash_dialog_title);
                break;
            case 1:
                result = getResources().getString(R.string.hockey_crash_dialog_message);
                break;
            case 2:
                result = getResources().getString(R.string.hockey_crash_dialog_negative_button);
                break;
            case 3:
                result = getResources().getString(R.string.hockey_crash_dialog_positive_button);
                break;
            case 4:
                result = getResources().getString(R.string.hockey_download_failed_dialog_title);
                break;
            case 5:
                result = getResources().getString(R.string.hockey_download_failed_dialog_message);
                break;
            case 6:
                result = getResources().getString(R.string.hockey_download_failed_dialog_negative_button);
                break;
            case 7:
                result = getResources().getString(R.string.hockey_download_failed_dialog_positive_button);
                break;
            case 8:
                result = getResources().getString(R.string.hockey_update_mandatory_toast);
                break;
            case 9:
                result = getResources().getString(R.string.hockey_update_dialog_title);
                break;
            case 10:
                result = getResources().getString(R.string.hockey_update_dialog_message);
                break;
            case 11:
                result = getResources().getString(R.string.hockey_update_dialog_negative_button);
                break;
            case 12:
                result = getResources().getString(R.string.hockey_update_dialog_positiv_button);
                break;
        }
        return result;
    }

    /**
     * CFListFragment.onAttach uses this to give each fragment the intent helper.
     */
    public abstract CFIntentHelper getIntentHelper();

    public abstract Intent getStartActivityIntent(Context context);

    public void setClientSettings(CFClientSettings clientSettings) {
        this.clientSettings = clientSettings;
    }

    /**
     * Returns whatever setClientSettings stored last, or null if it was never called.
     */
    public CFClientSettings getClientSettings() {
        return clientSettings;
    }

    public boolean isBannerAdsEnabled() {
        // Always throws, so no caller can get a value from this method.
        throw new RuntimeException("rewrite to AdvertisementSettingsManager");
    }
}
