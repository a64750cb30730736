/*
 * Reads and writes the per-user settings listed in PREFERENCE_FIELDS through a PreferencesManager
 * bound to a file named after the user.
 */
package de.cyreno.android.libs.clientbackend.shiny.user.manager;

import android.app.Application;

import de.cyreno.android.libs.clientbackend.shiny.helper.system.PreferencesManager;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFLocalUser;
import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;

public class UserPreferencesManager extends AbstractUserManager {

    public static enum PREFERENCE_FIELDS {
        TWITTER_AUTO_FAVOR,
        TWITTER_MEMORIZE_SETTINGS,
        CHECKIN_SHARE_TWITTER,
        CHECKIN_MEMORIZE_SETTINGS,
        SOCCER_FAVORITE_TEAM
    }

    private static final String USER_PREFERENCE_FILE = "user_preferences_%s";

    private final PreferencesManager preferencesManager;

    public UserPreferencesManager(CFActingUser user, Application applicationContext) {
        super(user);
        String userId;
        // With no acting user, the id of a new CFLocalUser is used so the settings still get a
        // file. super still stores the null user.
        if (user == null) {
            userId = new CFLocalUser().getId();
        } else {
            userId = user.getModel().getData().getUser_id();
        }
        // For example, user id "42" gives the file "user_preferences_42".
        this.preferencesManager = new PreferencesManager(applicationContext, String.format(USER_PREFERENCE_FILE, userId));
    }

    /**
     * The result type follows the type of defaultValue; PreferencesManager does the lookup itself.
     */
    public <T> T getPreference(PREFERENCE_FIELDS field, T defaultValue) {
        return preferencesManager.getPreference(field, defaultValue);
    }

    public <T> void setPreference(PREFERENCE_FIELDS field, T newValue) {
        preferencesManager.setPreference(field, newValue);
    }
}
