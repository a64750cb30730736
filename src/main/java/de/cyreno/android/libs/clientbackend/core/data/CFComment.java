/*
 * Holds one comment-like entry from the backend (its text, author, votes, reply target and where
 * it was posted) and carries it through both Jackson JSON binding and Android Parcel transfer.
 * Jackson fills the fields through the setters. Three nested deserializers handle fields that
 * arrive in loose shapes: posted_to and related_users may come as a real JSON array or as a string
 * containing one, and source is upper-cased and matched against ChatSystemType names, with NONE as
 * the fallback. writeToParcel and the Parcel constructor must list fields in the same order,
 * because a Parcel is read back by position. Identity for equals, hashCode and getUid rests on the
 * id string alone.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.enums.ChatSystemType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class CFComment extends CFDataEntity implements Parcelable {
	private static final String TAG = CFComment.class.getSimpleName();
	/**
	 * Most fields start as empty strings, zero, empty lists or a fresh object, so getters return
	 * non-null values before any JSON or Parcel data arrives; extra and subclass start as null.
	 */
	protected String in_reply_to_id 		= "";
	protected String text 					= "";
	protected int downvotes 				= 0;
	protected CFUserProfileBasicInfo user 	= new CFUserProfileBasicInfo();
	protected String id 					= "";
	protected List<CFRelatedUser> related_users 	= new ArrayList<CFRelatedUser>();
	protected String id_tw 					= "";
	protected Date created_at 				= new Date();
	protected ChatSystemType source 		= ChatSystemType.NONE;
	protected String show_slug 				= "";
	protected int upvotes 					= 0;
	protected List<String> posted_to 		= new ArrayList<String>();
	protected int reply_count 				= 0;
	protected String title 					= "";
	/**
	 * santaclass holds the entry kind that isComment, isCheckin, isStatus and isRecomment compare
	 * against.
	 */
	protected String santaclass 			= "";
	protected String show_id 				= "";
	protected CFCommentExtra extra;
	protected String subclass;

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
	 * @return the in_reply_to_id
	 */
	public String getIn_reply_to_id() {
		return in_reply_to_id;
	}

	/**
	 * @param in_reply_to_id the in_reply_to_id to set
	 */
	public void setIn_reply_to_id(String in_reply_to_id) {
		this.in_reply_to_id = in_reply_to_id;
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
	 * @return the downvotes
	 */
	public int getDownvotes() {
		return downvotes;
	}

	/**
	 * @param downvotes the downvotes to set
	 */
	public void setDownvotes(int downvotes) {
		this.downvotes = downvotes;
	}

	/**
	 * @return the user
	 */
	public CFUserProfileBasicInfo getUser() {
		return user;
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(CFUserProfileBasicInfo user) {
		this.user = user;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the realted_users
	 */
	public List<CFRelatedUser> getRelated_users() {
		return related_users;
	}

	/**
	 * @param realted_users the realted_users to set
	 */
	@JsonDeserialize(using = CFRelatedUserDeserializer.class)
	public void setRelated_users(List<CFRelatedUser> realted_users) {
		// Jackson fills this through CFRelatedUserDeserializer, which accepts either a JSON array
		// or a string that holds one.
		this.related_users = realted_users;
	}

	/**
	 * @return the id_tw
	 */
	public String getId_tw() {
		return id_tw;
	}

	/**
	 * @param id_tw the id_tw to set
	 */
	public void setId_tw(String id_tw) {
		this.id_tw = id_tw;
	}
	
	/**
	 * @return the created_at
	 */
	public Date getCreated_at() {
		return created_at;
	}

	/**
	 * @param created_at the created_at to set
	 */
	@JsonDeserialize(using = JSONUtils.CFDateTimeDeserializer.class)
	public void setCreated_at(Date created_at) {
		// Jackson routes this value through JSONUtils.CFDateTimeDeserializer instead of its
		// default date handling.
		this.created_at = created_at;
	}

	/**
	 * @return the source
	 */
	public ChatSystemType getSource() {
		return source;
	}

	/**
	 * @param source the source to set
	 */
	@JsonDeserialize(using = CFCommentSourceDeserializer.class)
	public void setSource(ChatSystemType source) {
		// Set from JSON through CFCommentSourceDeserializer, so an unknown name arrives here as
		// NONE instead of failing the whole parse.
		this.source = source;
	}

	/**
	 * @return the show_slug
	 */
	public String getShow_slug() {
		return show_slug;
	}

	/**
	 * @param show_slug the show_slug to set
	 */
	public void setShow_slug(String show_slug) {
		this.show_slug = show_slug;
	}

	/**
	 * @return the upvotes
	 */
	public int getUpvotes() {
		return upvotes;
	}

	/**
	 * @param upvotes the upvotes to set
	 */
	public void setUpvotes(int upvotes) {
		this.upvotes = upvotes;
	}

	/**
	 * @return the posted_too
	 */
	public List<String> getPosted_to() {
		return posted_to;
	}

	/**
	 * @param posted_too the posted_too to set
	 */
	@JsonDeserialize(using = CFCommentPostedToDeserializer.class)
	public void setPosted_to(List<String> posted_too) {
		// Filled by CFCommentPostedToDeserializer, which yields a list of strings whether the JSON
		// held an array or a string encoding one.
		this.posted_to = posted_too;
	}

	public void setReply_count(int reply_count) {
		this.reply_count = reply_count;
	}

	public int getReply_count() {
		return reply_count;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSantaclass() {
		return santaclass;
	}

	public void setSantaclass(String santaclass) {
		this.santaclass = santaclass;
	}

	public CFCommentExtra getExtra() {
		return extra;
	}

	public void setExtra(CFCommentExtra extra) {
		this.extra = extra;
	}

	public String getSubclass() {
		return subclass;
	}

	public void setSubclass(String subclass) {
		this.subclass = subclass;
	}

	@Override
	@JsonIgnore
	public String getUid() {
		// The uid is the id string; @JsonIgnore keeps Jackson from treating it as a separate uid
		// property.
		return id;
	}
	
	public boolean isComment() {
		// Each kind check is an exact, case-sensitive match on santaclass; a null santaclass set
		// through the setter would throw NullPointerException here.
		return this.santaclass.equals("comment");
	}

	public boolean isCheckin() {
		return this.santaclass.equals("checkin");
	}

	public boolean isStatus() {
		return this.santaclass.equals("status");
	}

	public boolean isRecomment() {
		return this.santaclass.equals("recomment");
	}

	@JsonIgnore
	public int getRatingCount() {
		// This is a total count of ratings, not a score: 4 upvotes and 1 downvote give 5;
		// @JsonIgnore keeps it out of the JSON mapping.
		return getDownvotes() + getUpvotes();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof CFComment)) return false;

		CFComment that = (CFComment) o;
		// Equality uses only id, so two objects with the same id but different text or votes are
		// equal; hashCode below must stay based on the same field.
		return this.id.equals(that.id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	public CFComment() {

	}

	public CFComment(Parcel in) {
		// Running the no-arg constructor first applies the field initialisers, so posted_to and
		// related_users are empty lists that readList and readTypedList below append into.
		this();

		// Reads must mirror writeToParcel field for field, because Parcel data is positional; a
		// new field has to be added at the same place in both methods.
		this.created_at 		= new Date((Long)in.readLong());
		this.downvotes 			= in.readInt();
		this.id 				= in.readString();
		this.id_tw 				= in.readString();
		this.in_reply_to_id 	= in.readString();
		in.readList(posted_to, String.class.getClassLoader());
		in.readTypedList(related_users, CFRelatedUser.CREATOR);
		this.reply_count 		= in.readInt();
		this.santaclass 		= in.readString();
		this.show_slug 			= in.readString();
		this.show_id			= in.readString();
		try {
			// source was written with name(); if that name is not a ChatSystemType constant,
			// valueOf throws and NONE is used instead.
			this.source = ChatSystemType.valueOf(in.readString());
		} catch (Exception e) {
			this.source = ChatSystemType.NONE;
		}
		this.text 				= in.readString();
		this.title 				= in.readString();
		this.upvotes 			= in.readInt();
		// The user is rebuilt through its own Parcelable creator, located through
		// CFUserProfileBasicInfo's class loader.
		this.user 				= in.readParcelable(CFUserProfileBasicInfo.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// created_at travels as epoch milliseconds and is rebuilt with new Date in the Parcel
		// constructor.
		dest.writeLong(this.created_at.getTime());
		dest.writeInt(this.downvotes);
		dest.writeString(this.id);
		dest.writeString(this.id_tw);
		dest.writeString(this.in_reply_to_id);
		dest.writeList(this.posted_to);
		dest.writeTypedList(this.related_users);
		dest.writeInt(this.reply_count);
		dest.writeString(this.santaclass);
		dest.writeString(this.show_slug);
		dest.writeString(this.show_id);
		// The enum is sent as its constant name so the reader can restore it with valueOf.
		dest.writeString(this.source.name());
		dest.writeString(this.text);
		dest.writeString(this.title);
		dest.writeInt(this.upvotes);
		dest.writeParcelable(this.user, 0);
	}

	/**
	 * Android looks up this static CREATOR field to rebuild CFComment objects and arrays from a
	 * Parcel.
	 */
	public static final Creator<CFComment> CREATOR = new Creator<CFComment>() {
		@Override
		public CFComment createFromParcel(Parcel in) {
			return new CFComment(in);
		}

		@Override
		public CFComment[] newArray(int size) {
			return new CFComment[size];
		}
	};

	public enum PostedTo {
		cyreno, facebook, twitter
	}



	public static class CFCommentPostedToDeserializer extends
	JsonDeserializer<List<String>> {
		@Override
		public List<String> deserialize(JsonParser jp, DeserializationContext dc)
				throws IOException, JsonProcessingException {
			final List<String> postedTo = new ArrayList<String>();
			// The whole value is read as a tree first so its shape can be checked before choosing
			// how to collect it.
			JsonNode root = JSONUtils.getMapper().readTree(jp);

			if(root.isArray()){
				final Iterator<JsonNode> elems = root.getElements();
				while (elems.hasNext()) {
					final JsonNode n = elems.next();
					// asText turns each element into a string, so ["a","b"] becomes a two-item
					// list.
					postedTo.add(n.asText());
				}
			}else{
				 // A non-array value is treated as a string whose content is itself JSON, such as
				 // "[\"a\",\"b\"]"; that text is parsed again and its elements are collected the
				 // same way.
				 root = JSONUtils.getMapper().readTree(root.getTextValue());
				final Iterator<JsonNode> elems = root.getElements();
				while (elems.hasNext()) {
					final JsonNode n = elems.next();
					postedTo.add(n.asText());
				}
			}
			return postedTo;
		}
	}

	public static class CFCommentSourceDeserializer extends JsonDeserializer<ChatSystemType> {
		@Override
		public ChatSystemType deserialize(JsonParser jp, DeserializationContext dc)
				throws IOException, JsonProcessingException {
			final ObjectMapper mapper = JSONUtils.getMapper();
			// The token is read as a plain String before it is mapped to the enum.
			final String source = mapper.readValue(jp, String.class);

			ChatSystemType sourceType;
			try {
				// The name is upper-cased before lookup, so a lower- or mixed-case name still
				// matches an upper-case constant; an unmatched or null name raises an exception
				// that maps to NONE.
				sourceType = ChatSystemType.valueOf(source.toUpperCase());
			} catch (Exception e) {
				sourceType = ChatSystemType.NONE;
			}
			return sourceType;
		}
	}

	public static class CFRelatedUserDeserializer extends
	JsonDeserializer<List<CFRelatedUser>> {
		@Override
		public List<CFRelatedUser> deserialize(JsonParser jp, DeserializationContext dc)
				throws IOException, JsonProcessingException {
			final List<CFRelatedUser> relatedUsers;

			// The value is read as a tree so that both an array and a string holding an array can
			// be handled.
			JsonNode root = JSONUtils.getMapper().readTree(jp);
			if(root.isArray()) {

				// JSONUtils.parseJsonArray maps each array element to a CFRelatedUser.
				relatedUsers = JSONUtils.parseJsonArray(root, CFRelatedUser.class);
			}else{
				// It's not an array but a single String, so we manually need to parse it.
				root = JSONUtils.getMapper().readTree(root.getTextValue());
				relatedUsers = JSONUtils.parseJsonArray(root, CFRelatedUser.class);
			}
			return relatedUsers;
		}
	}
}
