/*
 * Holds one user's mark for a show, together with the rater's profile and a timestamp that is read
 * through a custom date deserializer. Each instance gets a uid from a static counter. Equality and
 * hashing depend only on the show id and the user profile. So two ratings by the same user for the
 * same show are equal even when their uids, marks or timestamps differ.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;

import java.util.Date;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class CFShowRating extends CFDataEntity {

	/**
	 * This counter is shared by all instances and is pre-incremented in the constructor, so the
	 * first rating created gets uid "1" and the next gets "2".
	 */
	private static int UID_COUNTER = 0;

	private String show_id;

	private int mark;

	private String uid;

	private CFUserBasicInfo userprofile;

	private Date timestamp;

	public Date getTimestamp() {
		return timestamp;
	}

	@JsonDeserialize(using = JSONUtils.CFDateTimeDeserializer.class)
	public void setTimestamp(Date date) {
		this.timestamp = date;
	}

	public CFShowRating() {
		this.uid = String.valueOf(++UID_COUNTER);
	}

	public String getShow_id() {
		return show_id;
	}

	public void setShow_id(String show_id) {
		this.show_id = show_id;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public CFUserBasicInfo getUserprofile() {
		return userprofile;
	}

	public void setUserprofile(CFUserBasicInfo userprofile) {
		this.userprofile = userprofile;
	}

	@Override
	public String getUid() {
		return this.uid;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CFShowRating that = (CFShowRating) o;

		// both have userprofiles and rate the same show.
		if (!show_id.equals(that.show_id)) return false;
		if (!userprofile.equals(that.userprofile)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// The hash uses the same two fields as equals, so equal ratings hash alike; a null show_id
		// or userprofile throws here as well.
		int result = show_id.hashCode();
		result = 31 * result + userprofile.hashCode();
		return result;
	}
	
}
