/*
 * Declares what a profile backend supplies to the UI: the current user, reading and writing a list
 * of hashtag strings, storing one preference, and starting a Twitter connection.
 */
package de.cyreno.android.libs.common_ui.ui.bl;

import android.app.Activity;

import de.cyreno.android.libs.clientbackend.core.data.CFUser;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.LoginActionListener;

import java.util.ArrayList;

public interface ProfileInterface {
	
	CFUser getCurrentUser();
	
	ArrayList<String> getUserHashtagStack();

	void writeUserHashtagStack(ArrayList<String> list);

	void putUserPreference(String identifier, String value, boolean finish);

	void connectToTwitter(Activity activity, LoginActionListener loginActionListener);
	
}
