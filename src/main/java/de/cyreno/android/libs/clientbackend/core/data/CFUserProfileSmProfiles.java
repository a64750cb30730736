/*
 * Holds the twitter and facebook names of a profile and writes them to a Parcel, twitter first,
 * then facebook. The class has setters but no getters, so callers can store the names but not read
 * them back from it.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The social media profiles block of a user profile. Both names default to "".
 */
public class CFUserProfileSmProfiles implements Parcelable {

	/**
	 * These defaults apply only to the no-arg constructor; the Parcel constructor takes whatever
	 * was written, null included.
	 */
	private String twitter = "";
	private String facebook = "";

	public CFUserProfileSmProfiles() {

	}

	public CFUserProfileSmProfiles(Parcel in) {
		// Read order must match writeToParcel.
		this.twitter = in.readString();
		this.facebook = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(twitter);
		dest.writeString(facebook);
	}

	/**
	 * Android finds this field by name when it rebuilds the object from a Parcel.
	 */
	public static final Parcelable.Creator<CFUserProfileSmProfiles> CREATOR = new Parcelable.Creator<CFUserProfileSmProfiles>() {

		public CFUserProfileSmProfiles createFromParcel(Parcel in) {
			return new CFUserProfileSmProfiles(in);
		}

		public CFUserProfileSmProfiles[] newArray(int size) {
			return new CFUserProfileSmProfiles[size];
		}
	};

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}
}
