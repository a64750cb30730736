/*
 * Contract for app startup: a splash fragment to show, an asynchronous init promise that resolves
 * with no value, and a hook for init failure.
 */
package de.cyreno.android.libs.clientbackend.core;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import org.jdeferred.Promise;

public interface ApplicationInitializer {
    public Fragment getSplashScreenFragment();
    public Promise<Void, Exception, Void> initializeApp(Context applicationContext);
    public void onAppInitFailed(Exception exception, Activity activity);
}
