/*
 * Splits one conversation's comments into the comments being replied to and the replies. It offers
 * their total count and one merged list. The id is never read from JSON: it starts empty until
 * code calls setId.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.data.CFComment;
import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class CFCommentConversation extends CFDataEntity {

	private String id = "";
	
	private List<CFComment> reply_sources = new ArrayList<CFComment>();
	
	private List<CFComment> replies = new ArrayList<CFComment>();

	public List<CFComment> getReply_sources() {
		return reply_sources;
	}

	public void setReply_sources(List<CFComment> reply_sources) {
		this.reply_sources = reply_sources;
	}

	public List<CFComment> getReplies() {
		return replies;
	}

	public void setReplies(List<CFComment> replies) {
		this.replies = replies;
	}
	
	@JsonIgnore
	public int getCommentSum() {
		return reply_sources.size() + replies.size();
	}
	
	/**
	 * Builds a fresh list on each call, with sources first and then replies. Adding to or removing
	 * from the result leaves this object's lists unchanged.
	 */
	public List<CFComment> getAllComments() {
		List<CFComment> comments = new ArrayList<CFComment>();
		comments.addAll(reply_sources);
		comments.addAll(replies);
		return comments;
	}
	
	@Override
	@JsonIgnore
	public String getUid() {
		return id;
	}
	
	@JsonIgnore
	public void setId(String id) {
		this.id = id;
	}

}
