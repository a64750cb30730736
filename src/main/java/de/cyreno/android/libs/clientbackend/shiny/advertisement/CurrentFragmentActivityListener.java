package de.cyreno.android.libs.clientbackend.shiny.advertisement;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import de.cyreno.android.libs.clientbackend.shiny.helper.system.DefaultActivityLicecycleCallbacks;

/**
 * Remembers the resumed FragmentActivity, so ads that only have a Context can show a dialog on
 * it. Null while no FragmentActivity is resumed.
 */
public class CurrentFragmentActivityListener extends DefaultActivityLicecycleCallbacks {

    private static CurrentFragmentActivityListener instance;

    private FragmentActivity currentActivity;

    private CurrentFragmentActivityListener() {
    }

    public static CurrentFragmentActivityListener getInstance() {
        if (instance == null) {
            instance = new CurrentFragmentActivityListener();
        }
        return instance;
    }

    public FragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof FragmentActivity) {
            currentActivity = (FragmentActivity) activity;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        currentActivity = null;
    }
}
