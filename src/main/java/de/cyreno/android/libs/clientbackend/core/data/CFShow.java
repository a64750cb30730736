/*
 * Models a show with its broadcast, channel, people, links, social accounts and counters, filled
 * from JSON through its setters and passed between Android components as a Parcelable. The
 * no-argument constructor gives every string an empty value and every nested object a new
 * instance. The Parcel constructor and writeToParcel share one fixed field order that both must
 * keep. Persons are read from JSON with the CFPersons deserializer, and getUid and
 * getBestAvailableImage are kept out of JSON.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.cyreno.android.libs.clientbackend.core.backend.DateHelper;

import java.text.ParseException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * A show.
 */
@SuppressWarnings("serial")
public class CFShow extends CFDataEntity implements Parcelable {

	@SuppressWarnings("unused")
	private static final String TAG = CFShow.class.getSimpleName();
	
	/**
	 * These are public and also have getters and setters, so outside code can replace them either
	 * way.
	 */
	public CFBroadcast broadcast;
	public CFChannel channel;
	
	private String id; // Show ID

	/**
	 * Defaults to an empty array, which writeStringArray writes and createStringArray reads back
	 * as an empty array.
	 */
	private String[] hashtags;

	private String image, image_hd;

	private boolean is_favorite;

	private String description;

	private String slug;

	private String title;

	private int buzz;

	private int comment_count;
	
	private String description2, country, year, homepage, santaclass, charakter, category, facebook_account,
			facebook_id, title_original, facebook_fan_url, facebook_fan_id, facebook_url, twitter_account;
	/**
	 * Defaults to an empty CFPersons, so a show made with the no-argument constructor has usable
	 * actor and group containers.
	 */
	private CFPersons persons;
	
	private String imdb_url;
	private String wikipedia_url;
	
	/**
	 * Not set in the no-argument constructor, so these start at 0 until JSON or a parcel sets
	 * them.
	 */
	private float avg_rating;
	private int total_ratings;
	
	/**
	 * The counters are parceled last, after wikipedia_url, in the order they are declared here.
	 */
	private int total_classifieds;
	private int total_paid_content;
	private int total_product_placements;
	private int total_news;
	
	/**
	 * Gives every field a non-null starting value, so strings that the JSON omits read as ""
	 * instead of null.
	 */
	public CFShow() {
		broadcast = new CFBroadcast();
		channel = new CFChannel();
		hashtags = new String[] {};
		id = "";
		image = "";
		image_hd = "";
		is_favorite = false;
		description = "";
		slug = "";
		title = "";
		buzz = 0;
		comment_count = 0;
		description2 = "";
		country = "";
		year = "";
		homepage = "";
		santaclass = "";
		charakter = "";
		category = "";
		facebook_account = "";
		facebook_id = "";
		title_original = "";
		facebook_fan_url = "";
		facebook_fan_id = "";
		facebook_url = "";
		twitter_account = "";
		persons = new CFPersons();
		imdb_url = "";
		wikipedia_url = "";
		total_classifieds = 0;
		total_paid_content = 0;
		total_product_placements = 0;
		total_news = 0;
	}

	public CFShow(Parcel in) {
		// The reads must match writeToParcel one for one, including facebook_url before
		// title_original and avg_rating right after comment_count; a single mismatch shifts every
		// later field.
		this();
		// Each nested object is read with its own class's loader so its class can be found; a null
		// written by writeParcelable comes back as null.
		broadcast = in.readParcelable(CFBroadcast.class.getClassLoader());
		channel = in.readParcelable(CFChannel.class.getClassLoader());
		hashtags = in.createStringArray();
		id = in.readString();
		image = in.readString();
		image_hd = in.readString();
		// is_favorite travels as one byte: 1 for true, 0 for false.
		is_favorite = in.readByte() == 1;
		description = in.readString();
		slug = in.readString();
		title = in.readString();
		buzz = in.readInt();
		comment_count = in.readInt();
		avg_rating = in.readFloat();
		total_ratings = in.readInt();
		description2 = in.readString();
		country = in.readString();
		year = in.readString();
		homepage = in.readString();
		santaclass = in.readString();
		charakter = in.readString();
		category = in.readString();
		facebook_account = in.readString();
		facebook_id = in.readString();
		facebook_url = in.readString();
		title_original = in.readString();
		facebook_fan_url = in.readString();
		facebook_fan_id = in.readString();
		twitter_account = in.readString();
		persons = in.readParcelable(CFPersons.class.getClassLoader());
		imdb_url = in.readString();
		wikipedia_url = in.readString();
		total_classifieds = in.readInt();
		total_paid_content = in.readInt();
		total_product_placements = in.readInt();
		total_news = in.readInt();
	} 

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(broadcast, 0);
		dest.writeParcelable(channel, 0);
		dest.writeStringArray(hashtags);
		dest.writeString(id);
		dest.writeString(image);
		dest.writeString(image_hd);
		dest.writeByte((byte) (is_favorite ? 1 : 0));
		dest.writeString(description);
		dest.writeString(slug);
		dest.writeString(title);
		dest.writeInt(buzz);
		dest.writeInt(comment_count);
		dest.writeFloat(avg_rating);
		dest.writeInt(total_ratings);
		dest.writeString(description2);
		dest.writeString(country);
		dest.writeString(year);
		dest.writeString(homepage);
		dest.writeString(santaclass);
		dest.writeString(charakter);
		dest.writeString(category);
		dest.writeString(facebook_account);
		dest.writeString(facebook_id);
		dest.writeString(facebook_url);
		dest.writeString(title_original);
		dest.writeString(facebook_fan_url);
		dest.writeString(facebook_fan_id);
		dest.writeString(twitter_account);
		// CFPersons.writeToParcel calls size on its group map, so that map must be non-null when
		// this runs.
		dest.writeParcelable(persons, 0);
		dest.writeString(imdb_url);
		dest.writeString(wikipedia_url);
		dest.writeInt(total_classifieds);
		dest.writeInt(total_paid_content);
		dest.writeInt(total_product_placements);
		dest.writeInt(total_news);
	}

	/**
	 * Android calls createFromParcel with a Parcel positioned at data that writeToParcel wrote.
	 */
	public static final Creator<CFShow> CREATOR = new Creator<CFShow>() {
		
		@Override
		public CFShow createFromParcel(Parcel in) {
			return new CFShow(in);
		}

		@Override
		public CFShow[] newArray(int size) {
			return new CFShow[size];
		}
	};

	
  /**
   * Builds a lightweight show from ids and time strings. It does not call this(), so channel,
   * persons, hashtags and every string except id and slug stay null, and the counters stay at
   * zero.
   */
  public CFShow(String showId, String showSlug, String startTime, String endTime) {
  	id = showId;
  	slug = showSlug;
  	
  	broadcast = new CFBroadcast();
  	// Each time is parsed in its own try block. A time that cannot be parsed stays unset, and
  	// the other time is still parsed.
  	try {
  	// A null time is skipped without calling parse.
  	if( startTime != null ) broadcast.setStarttime(DateHelper.getCyrenoDateFormat().parse(startTime));
		} catch (ParseException e) {
		  e.printStackTrace();
		}
  	try {
			if( endTime != null ) broadcast.setEndtime(DateHelper.getCyrenoDateFormat().parse(endTime));
		} catch (ParseException e) {
		  e.printStackTrace();
		}
  }
	
	
	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public int getBuzz() {
		return buzz;
	}

	public void setBuzz(int _buzz) {
		this.buzz = _buzz;
	}
	
	public CFChannel getChannel() {
		return this.channel;
	}

	public String[] getHashtags() {
		return hashtags;
	}

	public String getImage() {
		return image;
	}

	public boolean getIs_favorite() {
		return is_favorite;
	}

	public String getDescription() {
		return description;
	}

	public String getSlug() {
		return slug;
	}

	
	public String getTitle() {
		return title;
	}
	
	public float getAvg_rating() {
		return avg_rating;
	}

	public void setAvg_rating(float avg_rating) {
		this.avg_rating = avg_rating;
	}

	public int getTotal_ratings() {
		return total_ratings;
	}

	public void setTotal_ratings(int total_ratings) {
		this.total_ratings = total_ratings;
	}

	public CFBroadcast getBroadcast() {
		return broadcast;
	}
	

	public void setBroadcast(CFBroadcast broadcast) {
		this.broadcast = broadcast;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setChannel(CFChannel channel) {
		this.channel = channel;
	}

	public void setHashtags(String[] hashtags) {
		this.hashtags = hashtags;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setIs_favorite(boolean is_favorite) {
		this.is_favorite = is_favorite;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription2() {
		return description2;
	}

	public void setDescription2(String description2) {
		this.description2 = description2;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getHomepage() {
		return homepage;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public String getSantaclass() {
		return santaclass;
	}

	public void setSantaclass(String santaclass) {
		this.santaclass = santaclass;
	}

	public String getCharakter() {
		return charakter;
	}

	public void setCharakter(String charakter) {
		this.charakter = charakter;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTitle_original() {
		return title_original;
	}

	public void setTitle_original(String title_original) {
		this.title_original = title_original;
	}

	public String getFacebook_account() {
		return facebook_account;
	}

	public void setFacebook_account(String facebook_account) {
		this.facebook_account = facebook_account;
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

	public String getFacebook_fan_url() {
		return facebook_fan_url;
	}

	public void setFacebook_fan_url(String facebook_fan_url) {
		this.facebook_fan_url = facebook_fan_url;
	}

	public String getFacebook_fan_id() {
		return facebook_fan_id;
	}

	public void setFacebook_fan_id(String facebook_fan_id) {
		this.facebook_fan_id = facebook_fan_id;
	}

	public String getTwitter_account() {
		return twitter_account;
	}

	public void setTwitter_account(String twitter_account) {
		this.twitter_account = twitter_account;
	}

	public CFPersons getPersons() {
		return persons;
	}

	/**
	 * Jackson reads the persons property with CFPersonsDeserializer, so the "actor" key fills the
	 * actor list and other keys become typed groups.
	 */
	@JsonDeserialize(using = CFPersons.CFPersonsDeserializer.class)
	public void setPersons(CFPersons persons) {
		this.persons = persons;
	}

	public String getImage_hd() {
		return image_hd;
	}

	public void setImage_hd(String image_hd) {
		this.image_hd = image_hd;
	}

	public String getImdb_url() {
		return imdb_url;
	}

	public void setImdb_url(String imdb_url) {
		this.imdb_url = imdb_url;
	}

	public String getWikipedia_url() {
		return wikipedia_url;
	}

	public void setWikipedia_url(String wikipedia_url) {
		this.wikipedia_url = wikipedia_url;
	}

	public int getTotal_classifieds() {
		return total_classifieds;
	}

	public void setTotal_classifieds(int total_classifieds) {
		this.total_classifieds = total_classifieds;
	}

	public int getTotal_paid_content() {
		return total_paid_content;
	}

	public void setTotal_paid_content(int total_paid_content) {
		this.total_paid_content = total_paid_content;
	}

	public int getTotal_product_placements() {
		return total_product_placements;
	}

	public void setTotal_product_placements(int total_product_placements) {
		this.total_product_placements = total_product_placements;
	}

	public int getTotal_news() {
		return total_news;
	}

	public void setTotal_news(int total_news) {
		this.total_news = total_news;
	}

	/**
	 * Returns the show id for CFDataEntity; JsonIgnore keeps it out of the JSON written for a
	 * show.
	 */
	@Override @JsonIgnore
	public String getUid() {
		return this.id;
	}
	
	/**
	 * Prefers image_hd when it is non-null and non-empty and otherwise returns image, which may
	 * itself be empty. For example, with image_hd "" and image "a.jpg" it returns "a.jpg".
	 */
	@JsonIgnore
	public String getBestAvailableImage() {
		String retVal = "";
		if (this.image_hd != null && this.image_hd.length() > 0) {
			retVal = this.image_hd;
		} else retVal = this.image;
		return retVal;
	}
	
}
