/*
 * Forwards the paused and resumed activity callbacks to every registered target, in the order the
 * targets were added. All other callbacks are left to the DefaultActivityLicecycleCallbacks base.
 */
package de.cyreno.android.libs.common_ui.ui.advertisement;

import android.app.Activity;
import android.app.Application;

import de.cyreno.android.libs.clientbackend.shiny.helper.system.DefaultActivityLicecycleCallbacks;

import java.util.ArrayList;

public class ActivityLifecycleCallbacksProxy extends DefaultActivityLicecycleCallbacks {

    private ArrayList<Application.ActivityLifecycleCallbacks> targets = new ArrayList<>();

    /**
     * Targets are kept in a plain list, so adding the same one twice makes it receive each event
     * twice.
     */
    public void addTarget(Application.ActivityLifecycleCallbacks target) {
        targets.add(target);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (Application.ActivityLifecycleCallbacks target : targets) {
            target.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks target : targets) {
            target.onActivityResumed(activity);
        }
    }
}
