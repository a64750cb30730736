/*
 * Keeps a single session key string in the application's default shared preferences under a fixed
 * name.
 */
package de.cyreno.android.libs.clientbackend.shiny.helper.system;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SessionManager {

    private Application applicationContext;
    private static final String CF_SESSION_KEY = "cf_session_key";

    public SessionManager(Application applicationContext) {
        this.applicationContext = applicationContext;
    }

    public String getSessionKey() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // Returns null when no key has been stored.
        return sharedPreferences.getString(CF_SESSION_KEY, null);
    }

    /**
     * Synchronized on the class, so a session check can compare and replace the key in one step.
     */
    public void setSessionKey(String key) {
        synchronized (SessionManager.class) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            // commit writes to storage before returning, so a read after setSessionKey sees the
            // new key.
            sharedPreferences.edit().putString(CF_SESSION_KEY, key).commit();
        }
    }
}
