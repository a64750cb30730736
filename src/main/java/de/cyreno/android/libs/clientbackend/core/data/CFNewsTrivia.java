package de.cyreno.android.libs.clientbackend.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * A news item for a show, read from JSON and passed on as a Parcelable. Every field starts
 * non-null, so parcelling a default instance does not fail.
 */
public class CFNewsTrivia extends CFDataEntity implements Parcelable {

    public enum CFNewsTypes {
        cf_news, yt_news, fb_news, tw_news, unknown
    }

	private String 		relative_time = "";
	private String 		show_id = "";
	private String 		title = "";
	private String 		text = "";
	private String 		image = "";
	private String 		santaclass = "";
	private String 		source = "";
	private Date 		published_at = new Date();
	/**
	 * news_type defaults to unknown. The JSON deserializer also uses unknown for any value it
	 * cannot match.
	 */
	private CFNewsTypes news_type = CFNewsTypes.unknown;
	private String 		external_id = "";
	private int 		id = 0;
	private String 		absolute_url = "";

	/**
	 * @return the relative_time
	 */
	public String getRelative_time() {
		return relative_time;
	}

	/**
	 * @param relative_time the relative_time to set
	 */
	public void setRelative_time(String relative_time) {
		this.relative_time = relative_time;
	}

	/**
	 * @return the show_id
	 */
	public String getShow_id() {
		return show_id;
	}

	/**
	 * @param show_id the show_id to set
	 */
	public void setShow_id(String show_id) {
		this.show_id = show_id;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the image
	 */
	public String getImage() {
		return image;
	}

	/**
	 * @param image the image to set
	 */
	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * @return the santaclass
	 */
	public String getSantaclass() {
		return santaclass;
	}

	/**
	 * @param santaclass the santaclass to set
	 */
	public void setSantaclass(String santaclass) {
		this.santaclass = santaclass;
	}

	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @param source the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * @return the published_at
	 */
	public Date getPublished_at() {
		return published_at;
	}

	/**
	 * @param published_at the published_at to set
	 */
	@JsonDeserialize(using = JSONUtils.CFDateTimeDeserializer.class)
	public void setPublished_at(Date published_at) {
		this.published_at = published_at;
	}

	/**
	 * @return the news_type
	 */
	public CFNewsTypes getNews_type() {
		return news_type;
	}

	/**
	 * @param news_type the news_type to set
	 */
	@JsonDeserialize(using = CFNewsTriviaTypeDeserializer.class)
	public void setNews_type(CFNewsTypes news_type) {
		this.news_type = news_type;
	}

	/**
	 * @return the external_id
	 */
	public String getExternal_id() {
		return external_id;
	}

	/**
	 * @param external_id the external_id to set
	 */
	public void setExternal_id(String external_id) {
		this.external_id = external_id;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the absolute_url
	 */
	public String getAbsolute_url() {
		return absolute_url;
	}

	/**
	 * @param absolute_url the absolute_url to set
	 */
	public void setAbsolute_url(String absolute_url) {
		this.absolute_url = absolute_url;
	}

	@Override
	@JsonIgnore
	public String getUid() {
		// The uid is the numeric id as a string, so an id of 42 gives "42". A default instance has
		// the uid "0".
		return String.valueOf(id);
	}

	public CFNewsTrivia() {

	}

	/**
	 * The fields are read in the same order writeToParcel writes them. Adding a field means
	 * changing both methods at the same position.
	 */
	public CFNewsTrivia(Parcel in) {
		this();

		this.relative_time 	= in.readString();
		this.show_id 		= in.readString();
		this.title 			= in.readString();
		this.text 			= in.readString();
		this.image 			= in.readString();
		this.santaclass 	= in.readString();
		this.source 		= in.readString();
		this.published_at 	= new Date((Long)in.readLong());
		// There is no fallback here, unlike the JSON path. This relies on writeToParcel having
		// stored news_type.name(), so the string is always a valid constant name.
		this.news_type 		= CFNewsTypes.valueOf(in.readString());
		this.external_id 	= in.readString();
		this.id 			= in.readInt();
		this.absolute_url 	= in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.relative_time);
		dest.writeString(this.show_id);
		dest.writeString(this.title);
		dest.writeString(this.text);
		dest.writeString(this.image);
		dest.writeString(this.santaclass);
		dest.writeString(this.source);
		// published_at must be non-null. It travels as epoch milliseconds.
		dest.writeLong(this.published_at.getTime());
		dest.writeString(this.news_type.name());
		dest.writeString(this.external_id);
		dest.writeInt(this.id);
		dest.writeString(this.absolute_url);
	}

	public static final Creator<CFNewsTrivia> CREATOR = new Creator<CFNewsTrivia>() {
		@Override
		public CFNewsTrivia createFromParcel(Parcel in) {
			return new CFNewsTrivia(in);
		}

		@Override
		public CFNewsTrivia[] newArray(int size) {
			return new CFNewsTrivia[size];
		}
	};

	public static class CFNewsTriviaTypeDeserializer extends JsonDeserializer<CFNewsTypes> {
		@Override
		public CFNewsTypes deserialize(JsonParser jp, DeserializationContext ctx)
				throws IOException, JsonProcessingException {
			ObjectMapper mapper = JSONUtils.getMapper();
			String newsType = mapper.readValue(jp, String.class);

			CFNewsTypes type;
			try {
				// The lookup is exact and case-sensitive against the lower-case constant names, so
				// "CF_NEWS" becomes unknown. A null or unmatched type also becomes unknown instead
				// of throwing.
				type = CFNewsTypes.valueOf(newsType);
			} catch (Exception e) {
				type = CFNewsTypes.unknown;
			}
			return type;
		}
	}

}
