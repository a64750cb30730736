/*
 * Holds four strings of a paid link and carries them through a Parcel in a fixed order: title,
 * url, logo_url, then price.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One link of a paid content item. The price is kept as the backend's string, e.g. "4.99";
 * "0.00" means free.
 */
public class CFPaidContentLink implements Parcelable {

	private String title = "";
	private String url = "";
	private String logo_url = "";
	/**
	 * Has no default, unlike the other fields, so it stays null until set; Parcel writes a null
	 * string and reads it back as null.
	 */
	private String price;

	public CFPaidContentLink() {

	}

	public CFPaidContentLink(Parcel in) {
		// Read order must match writeToParcel.
		this.title = in.readString();
		this.url = in.readString();
		this.logo_url = in.readString();
		this.price = in.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.url);
		dest.writeString(this.logo_url);
		dest.writeString(this.price);
	}

	/**
	 * Android looks this field up by name when unparceling, so it must stay public, static and
	 * named CREATOR.
	 */
	public static final Creator<CFPaidContentLink> CREATOR = new Creator<CFPaidContentLink>() {
		@Override
		public CFPaidContentLink createFromParcel(Parcel in) {
			return new CFPaidContentLink(in);
		}

		@Override
		public CFPaidContentLink[] newArray(int size) {
			return new CFPaidContentLink[size];
		}
	};

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLogo_url() {
		return logo_url;
	}

	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
