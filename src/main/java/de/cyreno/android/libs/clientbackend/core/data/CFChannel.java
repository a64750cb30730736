/*
 * Models a channel that is filled from JSON through its setters, passed between Android components
 * as a Parcelable, and sorted by channel number. The Parcel carries no field names, so the parcel
 * constructor and writeToParcel must handle the same fields in the same order.
 * getBestAvailableImage falls back from larger to smaller logo URLs. hasFreeTvStream and
 * hasProTvStream match the channel's stream type lists against a list read from the app's
 * resources. Identity for equals and getUid is the id string, while sort order comes only from
 * channel_number.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.CFApplication;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * This class represents a CyreNo channel.
 *
 */
public class CFChannel extends CFDataEntity implements Parcelable, Comparable<CFChannel> {

	private static final String TAG = CFChannel.class.getSimpleName();

	/**
	 * String fields start as empty strings and array fields as empty arrays, so a channel whose
	 * JSON omits them still passes the empty checks in getBestAvailableImage and the list checks
	 * in the stream helpers.
	 */
	private String facebook_fan_id = "";
	private String facebook_fan_url = "";
	private String facebook_id = "";
	private String facebook_url = "";
	private String[] hashtags = {};
	private String homepage = "";
	private String id = "";
	private String image = "";
	private String image_medium = "";
	private String image_large = "";
	private String name = "";
	private String slug = "";
	private String twitter_account = "";
	private String zattoo_id = "";
	private String zattoo_url = "";
	private int channel_number = 0;
	private boolean has_live_stream = false;
	private boolean in_epg = false;
	private String[] live_pro_stream_types = {};
	private String[] live_stream_types = {};
	/**
	 * Has no initializer, so it stays false until JSON or a parcel sets it.
	 */
	private boolean ads_allowed;
	
	public boolean isAds_allowed() {
		return ads_allowed;
	}

	public void setAds_allowed(boolean ads_allowed) {
		this.ads_allowed = ads_allowed;
	}

	public CFChannel() {
		super();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing, adding or removing a
	 * field in only one of the two methods shifts every later read and corrupts the rebuilt
	 * object.
	 */
	public CFChannel(Parcel in) {
		this();
		
		this.facebook_fan_id = in.readString();
		this.facebook_fan_url = in.readString();
		this.facebook_id = in.readString();
		this.facebook_url = in.readString();
		this.hashtags = in.createStringArray();
		this.homepage = in.readString();
		this.id = in.readString();
		this.image = in.readString();
		this.image_medium = in.readString();
		this.image_large = in.readString();
		this.name = in.readString();
		this.slug = in.readString();
		this.twitter_account = in.readString();
		this.zattoo_id = in.readString();
		this.zattoo_url = in.readString();
		this.channel_number = in.readInt();
		// Booleans travel as single bytes, 1 for true and 0 for false; any other byte reads back
		// as false.
		this.has_live_stream = (in.readByte() == 1) ? true : false;
		this.in_epg = (in.readByte() == 1) ? true : false;
		this.live_pro_stream_types = in.createStringArray();
		this.live_stream_types = in.createStringArray();
		this.ads_allowed = (in.readByte() == 1) ? true : false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * flags is ignored; the arrays are written with writeStringArray so the constructor can
	 * rebuild them with createStringArray.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.facebook_fan_id);
		dest.writeString(this.facebook_fan_url);
		dest.writeString(this.facebook_id);
		dest.writeString(this.facebook_url);
		dest.writeStringArray(this.hashtags);
		dest.writeString(this.homepage);
		dest.writeString(this.id);
		dest.writeString(this.image);
		dest.writeString(this.image_medium);
		dest.writeString(this.image_large);
		dest.writeString(this.name);
		dest.writeString(this.slug);
		dest.writeString(this.twitter_account);
		dest.writeString(this.zattoo_id);
		dest.writeString(this.zattoo_url);
		dest.writeInt(this.channel_number);
		dest.writeByte((byte) ((has_live_stream) ? 1 : 0));
		dest.writeByte((byte) ((in_epg) ? 1 : 0));
		dest.writeStringArray(this.live_pro_stream_types);
		dest.writeStringArray(this.live_stream_types);
		dest.writeByte((byte) ((ads_allowed) ? 1 : 0));
	}
	
	/**
	 * Android uses this creator to rebuild a CFChannel from a parcel, or to allocate a typed array
	 * when an array of channels is unparceled.
	 */
	public static final Parcelable.Creator<CFChannel> CREATOR = new Parcelable.Creator<CFChannel>() {

		@Override
		public CFChannel createFromParcel(Parcel in) {
			return new CFChannel(in);
		}

		@Override
		public CFChannel[] newArray(int size) {
			return new CFChannel[size];
		}
		
	};

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isHas_live_stream() {
		return has_live_stream;
	}

	public void setHas_live_stream(boolean has_live_stream) {
		this.has_live_stream = has_live_stream;
	}

	/**
	 * @return The default channel logo.
	 */
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * @return The medium channel logo.
	 */
	public String getImage_medium() {
		return image_medium;
	}

	public void setImage_medium(String image_medium) {
		this.image_medium = image_medium;
	}

	/**
	 * @return The large channel logo.
	 */
	public String getImage_large() {
		return image_large;
	}

	public void setImage_large(String image_large) {
		this.image_large = image_large;
	}
	
	/**
	 * Returns the 'best' available image.
	 * 
	 * @return The image, in the following quality order:
	 * 		large, medium, default.
	 */
	@JsonIgnore
	public String getBestAvailableImage() {
		return getBestAvailableImage(CHANNEL_IMAGE_SIZE.LARGE);
	}
	
	/**
	 * Returns the desired image. If the desired image is not available,
	 * a 'lesser' version of the image will be returned.
	 * 
	 * @param desired_quality the desired quality.
	 * @return the desired image, or a worse version of it if it is not available.
	 */
	@JsonIgnore
	public String getBestAvailableImage(CHANNEL_IMAGE_SIZE desired_quality) {
		// Falls through the sizes from the requested one downward: LARGE returns image_large if it
		// is non-empty, else image_medium if non-empty, else image; MEDIUM starts at the medium
		// check; SMALL always returns image. For example, LARGE with an empty image_large and
		// image_medium set to m.png returns m.png.
		if (desired_quality == CHANNEL_IMAGE_SIZE.LARGE &&
				!"".equals(image_large)) {
			
			return image_large;
			
		} else if ((desired_quality == CHANNEL_IMAGE_SIZE.MEDIUM ||
				desired_quality == CHANNEL_IMAGE_SIZE.LARGE) && !"".equals(image_medium)) {

			return image_medium;

		}
		
		// Returned even when it is empty, so a channel with no logos yields an empty string here.
		return image;
	}
	
	/**
	 * Different desired image sizes.
	 */
	public enum CHANNEL_IMAGE_SIZE {
		SMALL, MEDIUM, LARGE
	}

	public String[] getHashtags() {
		return hashtags;
	}

	public void setHashtags(String[] hashtags) {
		this.hashtags = hashtags;
	}

	public String getFacebook_fan_id() {
		return facebook_fan_id;
	}

	public void setFacebook_fan_id(String facebook_fan_id) {
		this.facebook_fan_id = facebook_fan_id;
	}

	public String getFacebook_fan_url() {
		return facebook_fan_url;
	}

	public void setFacebook_fan_url(String facebook_fan_url) {
		this.facebook_fan_url = facebook_fan_url;
	}

	public String getFacebook_id() {
		return facebook_id;
	}

	public void setFacebook_id(String facebook_id) {
		this.facebook_id = facebook_id;
	}

	public String getFacebook_url() {
		return facebook_url;
	}

	public void setFacebook_url(String facebook_url) {
		this.facebook_url = facebook_url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getTwitter_account() {
		return twitter_account;
	}

	public void setTwitter_account(String twitter_account) {
		this.twitter_account = twitter_account;
	}

	public String[] getLive_pro_stream_types() {
		return live_pro_stream_types;
	}

	public void setLive_pro_stream_types(String[] live_pro_stream_types) {
		this.live_pro_stream_types = live_pro_stream_types;
	}

	public String[] getLive_stream_types() {
		return live_stream_types;
	}

	public void setLive_stream_types(String[] live_stream_types) {
		this.live_stream_types = live_stream_types;
	}

	public String getHomepage() {
		return homepage;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public String getZattoo_id() {
		return zattoo_id;
	}

	public void setZattoo_id(String zattoo_id) {
		this.zattoo_id = zattoo_id;
	}

	public String getZattoo_url() {
		return zattoo_url;
	}

	public void setZattoo_url(String zattoo_url) {
		this.zattoo_url = zattoo_url;
	}

	public int getChannel_number() {
		return channel_number;
	}

	public void setChannel_number(int channel_number) {
		// Only exactly -1 is remapped; 0 and other negative numbers are stored unchanged and sort
		// before positive numbers.
		if (channel_number == -1) {
			// -1 is mapped to the highest value, which puts such
			// channels at the end of sorted lists
			this.channel_number = Integer.MAX_VALUE;
		} else {
			this.channel_number = channel_number;			
		}
	}

	public boolean isIn_epg() {
		return in_epg;
	}

	public void setIn_epg(boolean in_epg) {
		this.in_epg = in_epg;
	}

	@Override
	public boolean equals(Object o) {
		// Equality depends only on id, so two objects with the same id but different names or
		// numbers are equal.
		if (!(o instanceof CFChannel)) {
			return false;
		}
		
		CFChannel c = (CFChannel) o;
		return this.id.equals(c.id);
	}

	@Override
	public int compareTo(CFChannel another) {
		// Orders ascending by channel_number using comparisons instead of subtraction, which could
		// overflow for channels stored as Integer.MAX_VALUE. Channels with different ids but equal
		// numbers compare as 0, so this order differs from equals, and a sorted set would keep
		// only one of them.
		int anothers_number = another.getChannel_number();
		
		if (this.channel_number < anothers_number) {
			return -1;
		} else if (anothers_number == this.channel_number) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Exposes id as the entity's uid; JsonIgnore keeps it out of the JSON as a separate property.
	 */
	@Override
	@JsonIgnore
	public String getUid() {
		return id;
	}

	/**
	 * This is a helper method that checks for free stream types only.
	 *
	 * @return <code>true</code> if this channel has at least one free stream type, <code>false</code> otherwise.
	 */
	@JsonIgnore
	public boolean hasFreeTvStream() {
		// Calls CFApplication.getAppContext(), which must already be usable, and reads the
		// supported stream type list from resources on every call. The result is true when any
		// entry of live_stream_types also appears in that list. For example, supported {a, b} and
		// channel types {b, c} share b and give true, while an empty channel array gives false.
		List intersecting_types = Arrays.asList(CFApplication.getAppContext().getResources().getStringArray(R.array.livetv_supported_stream_types));

		return !Collections.disjoint(intersecting_types, Arrays.asList(this.getLive_stream_types()));
	}

	/**
	 * This is a helper method that checks for PRO stream types only.
	 *
	 * @return <code>true</code> if this channel has at least one PRO stream type, <code>false</code> otherwise.
	 */
	@JsonIgnore
	public boolean hasProTvStream() {
		// Runs the same check against live_pro_stream_types using the same resource list, so a
		// type counts as supported for free and PRO streams alike.
		List intersecting_types = Arrays.asList(CFApplication.getAppContext().getResources().getStringArray(R.array.livetv_supported_stream_types));

		return !Collections.disjoint(intersecting_types, Arrays.asList(this.getLive_pro_stream_types()));
	}

}
