/*
 * Contract for per-user settings: reading the current user, setting boolean iWatch and Twitter
 * flags by key, and reading or writing the list of recent hashtags.
 */
package de.cyreno.android.libs.clientbackend.core.backend;

import de.cyreno.android.libs.clientbackend.core.data.CFUser;

import java.util.ArrayList;

public interface UserManagerInterface {

    public abstract CFUser getCurrentUser();

    public abstract void changeUserIwatchSettings(String param, boolean value);

    public abstract void changeUserTwitterSettings(String param, boolean value);

    /**
     * Gets user hashtag stack.
     */
    public abstract ArrayList<String> getUserHashtagStack();

    /**
     * Writes the user hashtag stack.
     */
    public abstract void writeUserHashtagStack(ArrayList<String> stack);

}
