/*
 * Represents one user's mark for a show and the time it was given, and orders ratings so that
 * higher marks come first.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import de.cyreno.android.libs.clientbackend.core.backend.DateHelper;
import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;

import java.text.ParseException;
import java.util.Date;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class CFShowRating extends BackendResponse implements Comparable<CFShowRating> {

	private CFUserProfileBasicInfo userprofile;
	private String show_id;
	private String show_slug;
	private Date timestamp;
	private int mark;
	
	public CFShowRating() {}
	
	public CFShowRating(String showId, String slug, String date, int mark) {
		this.show_id = showId;
		this.show_slug = slug;
		try {
			// If parsing fails, the stack trace is printed and timestamp stays null, but mark is
			// still set.
			timestamp = DateHelper.getCyrenoDateFormat().parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		this.mark = mark;
	}

	public String getShow_id() {
		return show_id;
	}

	public void setShow_id(String show_id) {
		this.show_id = show_id;
	}

	public CFUserProfileBasicInfo getUserprofile() {
		return userprofile;
	}

	public void setUserprofile(CFUserProfileBasicInfo userprofile) {
		this.userprofile = userprofile;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	/**
	 * JSON timestamps are read with CFDateTimeDeserializer instead of Jackson's default date
	 * handling.
	 */
	@JsonDeserialize(using = JSONUtils.CFDateTimeDeserializer.class)
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public String getShow_slug() {
		return show_slug;
	}

	public void setShow_slug(String show_slug) {
		this.show_slug = show_slug;
	}
	
	@Override
	public int compareTo(CFShowRating another) {
		// Gives descending mark order: comparing a rating of 3 with one of 5 returns 5 - 3 = 2, so
		// the 3 sorts after the 5, and equal marks return 0.
		return another.mark - this.mark;
	}
}
