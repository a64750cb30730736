/*
 * Holds one session key string, which stays null until setSessionkey is called.
 */
package de.cyreno.android.libs.clientbackend.core.data;

public class ChallengeResponse {

	private String sessionkey;

	public String getSessionkey() {
		return sessionkey;
	}

	public void setSessionkey(String sessionkey) {
		this.sessionkey = sessionkey;
	}

}
