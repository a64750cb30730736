/*
 * Loads all ratings for the comment with the model's id. The response array is wrapped into one
 * CFCommentRatings entity. When fresh data arrives, the rated comment and the rating user are put
 * into the cache as separate models.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.data.CFCommentRating;
import de.cyreno.android.libs.clientbackend.shiny.data.CFCommentRatings;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

public class CFCommentRatingsModel
    extends AbstractCFDataModel<CFCommentRatings>
{
    @Override
    public Class<CFCommentRatings> getDataClass() {
        return CFCommentRatings.class;
    }

    @Override
    protected void checkApiResponse(ApiHttpResponse response)
            throws ModelException { }

    @Override
    protected Map<String, String> getApiParams() {
        Map<String, String> params = new HashMap<>();
        params.put("id", getId());
        return params;
    }

    /**
     * The body is taken to be a bare array of ratings. Unlike the base parser, every element is
     * kept, and an empty array gives an empty ratings list instead of an error.
     */
    @Override
    protected CFCommentRatings parseDataFromJson(JsonNode json) {
        CFCommentRatings commentRatings = new CFCommentRatings();
        List<CFCommentRating> ratings = JSONUtils.parseJsonArray(json, CFCommentRating.class);
        commentRatings.setRatings(ratings);
        return commentRatings;
    }

    @Override
    public void setData(CFCommentRatings data, boolean update_expiry) {
        data.setId(getId());
        if (update_expiry) {
            // Each rating stores a new CFCommentModel and a new CFUserModel, so n ratings cause 2n
            // cache puts.
            for (final CFCommentRating commentRating: data.getRatings()) {
                CacheController cc = CacheController.getInstance();
                cc.put(new CFCommentModel(commentRating.getComment_dump()));
                cc.put(new CFUserModel(commentRating.getUserprofile()));
            }
        }
        super.setData(data, update_expiry);
    }

    @Override
    protected String getApiPath() {
        return "api/comments/comment_ratings";
    }

    @Override
    public int getTTL() {
        return 1000 * 60 * 5;
    }
}
