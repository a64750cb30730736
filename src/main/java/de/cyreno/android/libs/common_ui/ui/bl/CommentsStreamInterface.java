/*
 * Fetches comments for a show within a date window, optionally filtered by comment source and by a
 * further class filter. waitForFirst is passed through to the implementation.
 */
package de.cyreno.android.libs.common_ui.ui.bl;

import de.cyreno.android.libs.clientbackend.core.data.CFComment;

import java.util.Date;
import java.util.List;

public interface CommentsStreamInterface {

    public List<CFComment> getShowComments(String showId, final Date firstCommentDate, final Date lastCommentDate, boolean waitForFirst);

    public List<CFComment> getShowCommentsBySource(String showId, final Date firstCommentDate, final Date lastCommentDate, String[] source, boolean waitForFirst);

    public List<CFComment> getShowCommentsBySourceAndSanta (String showId, final Date firstCommentDate, final Date lastCommentDate, String commentSource[], String santaClassFilter[], boolean waitForFirst);

}
