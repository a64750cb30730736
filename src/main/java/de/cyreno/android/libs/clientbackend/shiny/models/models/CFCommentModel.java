/*
 * Cachable wrapper for one CFComment from the Comments list endpoint. It also gives cache lookups
 * for the conversation and the ratings tied to the comment.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models;

import de.cyreno.android.libs.clientbackend.core.data.CFComment;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;

import org.jdeferred.Promise;

public class CFCommentModel
    extends AbstractCFDataModelUsingList<CFComment>
{
    @Override
    public Class<CFComment> getDataClass() {
        return CFComment.class;
    }

    @Override
    protected String getApiPath() {
        return "api/list/Comments";
    }

    @Override
    public int getTTL() {
        return 1000 * 60 * 5;
    }

    public CFCommentModel() {
        super();
    }

    public CFCommentModel(CFComment data) {
        super(data);
    }

    /**
     * Both lookups use this comment's id as the cache key, so the conversation and ratings models
     * are fetched with id set to the comment id.
     */
    public Promise<CFCommentConversationModel, Exception, Void> getConversation() {
        return CacheController.getInstance().get(CFCommentConversationModel.class, getId());
    }

    public Promise<CFCommentRatingsModel, Exception, Void> getRatings() {
        return CacheController.getInstance().get(CFCommentRatingsModel.class, getId());
    }
}
