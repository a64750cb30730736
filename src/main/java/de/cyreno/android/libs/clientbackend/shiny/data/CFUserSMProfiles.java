package de.cyreno.android.libs.clientbackend.shiny.data;

/**
 * The user's social media profiles. Both default to "", so a missing profile reads as empty.
 */
public class CFUserSMProfiles extends AbstractCFUserDataModule {

	private String twitter = "";
	private String facebook = "";

	public String getTwitter() {
		return twitter;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public String getFacebook() {
		return facebook;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}
}
