/*
 * Wraps a list of comment ratings under a uid that code sets through setId. The uid is left out of
 * JSON output, and both fields start null.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class CFCommentRatings extends CFDataEntity {
	
	private List<CFCommentRating> ratings;
	
	private String uid;

	public List<CFCommentRating> getRatings() {
		return ratings;
	}

	public void setRatings(List<CFCommentRating> ratings) {
		this.ratings = ratings;
	}

	@Override
	@JsonIgnore
	public String getUid() {
		return uid;
	}

	public void setId(String id) {
		this.uid = id;
	}

}
