/*
 * All comment ratings of a user, requested without a limit parameter and cached with a TTL of
 * 300000.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models.user;

public class CFUserAllCommentRatingsModel extends AbstractUserCommentRatingsModel {
    
    @Override
    public int getTTL() {
        return 300000;
    }
}
