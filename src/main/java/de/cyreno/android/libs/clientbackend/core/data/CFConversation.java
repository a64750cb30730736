/*
 * Wraps a list of comments as a conversation and reports its size, treating a single comment as no
 * conversation.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import java.util.List;

public class CFConversation {

	private List<CFComment> comments;

	public CFConversation(List<CFComment> comments) {
		this.comments = comments;
	}

	public List<CFComment> getComments() {
		return comments;
	}

	public void setComments(List<CFComment> comments) {
		this.comments = comments;
	}
	
	/**
	 * Returns the list size only when it holds at least two comments; null, empty or one-item
	 * lists give 0, so sizes 3, 1 and 0 give 3, 0 and 0.
	 */
	public int getConversationCount() {
		int conversationCount = 0;

		if (comments != null)
			if (comments.size() > 1) {
				conversationCount = comments.size();
			} else if (comments.size()==1) {
				
			}
		return conversationCount;
	}

}
