package de.cyreno.android.libs.clientbackend.core.backend.adapters;

import de.cyreno.android.libs.clientbackend.core.data.BackendResponse;
import de.cyreno.android.libs.clientbackend.core.data.CFComment;

import java.util.Date;
import java.util.List;

/**
 * Reads a show's comment stream and runs the Twitter login flow through the backend.
 */
public interface CFAdapterInterface {

    /**
     * Get all comments for the given show and interval.
     *  
     * @param autoupdate           - whether the call is an automatic update
     */
    public abstract List<CFComment> getShowComments(String showId,
            Date firstCommentDate, Date lastCommentDate, boolean autoupdate, String sessionKey);
    
    /**
     * Get comments for the given show and interval, filtered by chat types.
     * 
     * @param autoupdate           - whether the call is an automatic update
     */
    public abstract List<CFComment> getShowCommentsBySource(String showId,
            Date firstCommentDate, Date lastCommentDate, String[] chatType, boolean autoupdate, String sessionKey);
    
    /**
     * Get comments for the given show and interval, filtered by chat types and santa class.
     * 
     * @param autoupdate           - whether the call is an automatic update
     */
    public abstract List<CFComment> getShowCommentsBySourceAndSanta(String showId,
            Date firstCommentDate, Date lastCommentDate, String[] chatType, String[] santaClassFilter, boolean autoupdate, String sessionKey);
        
    /**
     * The response may carry a redirect URL for Twitter authorisation instead of a parsed JSON
     * object.
     */
    public abstract BackendResponse connectToTwitter(String sessionKey);
    
    /**
     * CFNewAdapter passes this value to the connector's callback as a URL.
     */
    public abstract BackendResponse loginCallback(String userLogin);
}
