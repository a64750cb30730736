/*
 * Records one user's rating of a comment: a comment string, when the rating happened, whether it
 * was a like, the rating user and a copy of the comment. It can be filled by Jackson, built from
 * values plus a date string, or moved between Android components as a Parcelable whose read and
 * write orders match.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.cyreno.android.libs.clientbackend.core.backend.DateHelper;
import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;

import java.text.ParseException;
import java.util.Date;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class CFCommentRating extends BackendResponse implements Parcelable {
	private String 					comment;
	private Date 					timestamp;
	private boolean					likes;
	private CFUserProfileBasicInfo 	userprofile;
	private CFComment				comment_dump;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	@JsonDeserialize(using = JSONUtils.CFDateTimeDeserializer.class)
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isLikes() {
		return likes;
	}

	public void setLikes(boolean likes) {
		this.likes = likes;
	}

	public CFUserProfileBasicInfo getUserprofile() {
		return userprofile;
	}

	public void setUserprofile(CFUserProfileBasicInfo userprofile) {
		this.userprofile = userprofile;
	}

	public CFComment getComment_dump() {
		return comment_dump;
	}

	public void setComment_dump(CFComment comment_dump) {
		this.comment_dump = comment_dump;
	}


	/*
	 * Constructor
	 */
	public CFCommentRating() {
		// These defaults keep every field non-null, with timestamp at epoch 0, so writeToParcel
		// can run on an object that was never filled from JSON.
		this.comment 		= "";
		this.timestamp 		= new Date(0);
		this.likes 			= false;
		this.comment_dump	= new CFComment();
		this.userprofile 	= new CFUserProfileBasicInfo();
	}
	
	/**
	 * @param comment
	 * @param timestamp
	 * @param likes
	 */
	public CFCommentRating(String comment, String timestamp, boolean likes) {
		this.comment		= comment;

		try {
			// If the timestamp string does not parse, the error is printed and timestamp
			// falls back to epoch 0. The other fields are still set.
			this.timestamp = DateHelper.getCyrenoDateFormat().parse(timestamp);
		} catch (ParseException e) {
			e.printStackTrace();
			this.timestamp = new Date(0);
		}
		
		this.likes 			= likes;
		// The nested objects get empty instances here too, because this constructor only receives
		// comment, timestamp and likes.
		this.comment_dump	= new CFComment();
		this.userprofile 	= new CFUserProfileBasicInfo();
	}
	
	public CFCommentRating(Parcel in) {
		// Unlike CFComment, this constructor does not chain to the no-arg one, so every field
		// comes from the Parcel, and the order must match writeToParcel exactly.
		this.comment 			= in.readString();
		this.timestamp 			= new Date((Long)in.readLong());
		// likes travels as a byte: 1 for true and 0 for false, and any other byte reads back as
		// false.
		this.likes 				= in.readByte() == 1;
		// The nested comment is rebuilt through CFComment's own CREATOR, found through its class
		// loader.
		this.comment_dump 		= in.readParcelable(CFComment.class.getClassLoader());
		this.userprofile 		= in.readParcelable(CFUserProfileBasicInfo.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.comment);
		// timestamp is sent as epoch milliseconds; a null timestamp set through setTimestamp would
		// throw here.
		dest.writeLong(this.timestamp.getTime());
		dest.writeByte((byte) (likes ? 1 : 0));
		dest.writeParcelable(this.comment_dump, 0);
		dest.writeParcelable(this.userprofile, 0);
	}

	/**
	 * Android looks up this static field to rebuild ratings from a Parcel.
	 */
	public static final Creator<CFCommentRating> CREATOR = new Creator<CFCommentRating>() {
		@Override
		public CFCommentRating createFromParcel(Parcel in) {
			return new CFCommentRating(in);
		}

		@Override
		public CFCommentRating[] newArray(int size) {
			return new CFCommentRating[size];
		}
	};
}
