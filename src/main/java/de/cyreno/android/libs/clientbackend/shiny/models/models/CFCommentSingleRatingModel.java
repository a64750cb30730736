/*
 * Cachable wrapper for a single CFCommentRating, loaded by id from the CommentRatings list
 * endpoint, with TTL 1000 * 60 * 10 = 600000.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models;

import de.cyreno.android.libs.clientbackend.shiny.data.CFCommentRating;

public class CFCommentSingleRatingModel
    extends AbstractCFDataModelUsingList<CFCommentRating>
{
    @Override
    public Class<CFCommentRating> getDataClass() {
        return CFCommentRating.class;
    }

    @Override
    protected String getApiPath() {
        return "api/list/CommentRatings";
    }

    @Override
    public int getTTL() {
        return 1000 * 60 * 10;
    }
}
