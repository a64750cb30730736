/*
 * Records a rating of a comment: the rated comment, a likes flag, the rating time and the rater's
 * basic profile. Each instance takes the next value of a static counter as its uid, and setId can
 * replace it. Equality and hashing depend only on that uid.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFComment;
import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class CFCommentRating extends CFDataEntity {

	/**
	 * Shared by all instances and only incremented, so uids are "1", "2", and so on in order of
	 * construction.
	 */
	private static int ID_COUNTER = 0;
	
	private String comment;
	/**
	 * Defaults to the epoch (time 0) rather than null, so getTimestamp never returns null unless a
	 * setter is given null.
	 */
	private Date timestamp = new Date(0);
	private CFComment comment_dump = new CFComment();
	private boolean likes = false;
	private CFUserBasicInfo userprofile = new CFUserBasicInfo();

	private String uid = String.valueOf(++ID_COUNTER);

	public CFCommentRating() {	}

	public Date getTimestamp() {
		return timestamp;
	}

	/**
	 * Timestamps read from JSON go through the date-time deserializer in JSONUtils.
	 */
	@JsonDeserialize(using = JSONUtils.CFDateTimeDeserializer.class)
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public CFComment getComment_dump() {
		return comment_dump;
	}

	public void setComment_dump(CFComment comment_dump) {
		this.comment_dump = comment_dump;
	}

	public boolean isLikes() {
		return likes;
	}

	public void setLikes(boolean likes) {
		this.likes = likes;
	}

	public CFUserBasicInfo getUserprofile() {
		return userprofile;
	}

	public void setUserprofile(CFUserBasicInfo userprofile) {
		this.userprofile = userprofile;
	}

	@Override
	public String getUid() {
		return uid;
	}

	@JsonIgnore
	public void setId(String id) {
		this.uid = id;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
	    if (!(o instanceof CFCommentRating)) return false;
	    final CFCommentRating that = (CFCommentRating) o;
	    
	    // Two ratings are equal exactly when their uid strings match; the comment, flag and
	    // profile play no part.
	    return this.uid.equals(that.uid);
	}

	@Override
	public int hashCode() {
		return this.uid.hashCode();
	}

}
