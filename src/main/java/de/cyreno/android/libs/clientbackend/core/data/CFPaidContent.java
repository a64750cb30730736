package de.cyreno.android.libs.clientbackend.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

/**
 * A paid or promoted content item shown with its links. isPaidContentValid decides whether the
 * item is complete enough to use.
 */
public class CFPaidContent extends CFDataEntity implements Parcelable {
	private String description = "";
	private ArrayList<CFPaidContentLink> links = new ArrayList<CFPaidContentLink>();
	private String title = "";
	private String section = "";
	private String santaclass = "";
	private String image = "";
	private int id = 0;

	public enum PaidContentTypes {
		paid_content, classifieds, product_placement
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the links
	 */
	public ArrayList<CFPaidContentLink> getLinks() {
		return links;
	}

	/**
	 * @param links
	 *            the links to set
	 */
	public void setLinks(ArrayList<CFPaidContentLink> links) {
		this.links = links;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the section
	 */
	public String getSection() {
		return section;
	}

	/**
	 * @param section
	 *            the section to set
	 */
	public void setSection(String section) {
		this.section = section;
	}

	/**
	 * @return the santaclass
	 */
	public String getSantaclass() {
		return santaclass;
	}

	/**
	 * @param santaclass
	 *            the santaclass to set
	 */
	public void setSantaclass(String santaclass) {
		this.santaclass = santaclass;
	}

	/**
	 * @return the image
	 */
	public String getImage() {
		return image;
	}

	/**
	 * @param image
	 *            the image to set
	 */
	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	@Override
	@JsonIgnore
	public String getUid() {
		// The uid is the int id as a string, so 7 gives "7".
		return String.valueOf(id);
	}

	public CFPaidContent() {

	}

	public CFPaidContent(Parcel in) {
		// this() creates the empty links list, which readTypedList needs as its target. The read
		// order matches writeToParcel.
		this();
		this.description = in.readString();
		in.readTypedList(this.links, CFPaidContentLink.CREATOR);
		this.title = in.readString();
		this.section = in.readString();
		this.santaclass = in.readString();
		this.image = in.readString();
		this.id = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.description);
		dest.writeTypedList(this.links);
		dest.writeString(this.title);
		dest.writeString(this.section);
		dest.writeString(this.santaclass);
		dest.writeString(this.image);
		dest.writeInt(this.id);
	}

	public static final Creator<CFPaidContent> CREATOR = new Creator<CFPaidContent>() {
		@Override
		public CFPaidContent createFromParcel(Parcel in) {
			return new CFPaidContent(in);
		}

		@Override
		public CFPaidContent[] newArray(int size) {
			return new CFPaidContent[size];
		}
	};

	/**
	 * Every content needs a non-empty description, title and at least one link.
	 * Product placement additionally needs a non-empty image and section.
	 */
	public boolean isPaidContentValid() {
		boolean isValid = false;

		// All four fields checked here must be non-null. For example, a description, a title and
		// one link are enough for the classifieds type.
		if(description.length() > 0 && links.size() > 0 && title.length() > 0) isValid = true;

		// santaclass is compared to the enum name "product_placement". For that type the same data
		// with an empty image or section gives false, and other types never check image or
		// section.
		if(santaclass.equals(PaidContentTypes.product_placement.toString())) {
			if(isValid && image.length() > 0 && section.length() > 0) {
				isValid = true;
			} else {
				isValid = false;
			}
		}

		return isValid;
	}

	public static class PaidContentLinkDeserializer extends JsonDeserializer<List<CFPaidContentLink>> {
		@Override
		public List<CFPaidContentLink> deserialize(JsonParser arg0,
				DeserializationContext arg1) throws IOException,
				JsonProcessingException {

			return null;
		}
	}
}
