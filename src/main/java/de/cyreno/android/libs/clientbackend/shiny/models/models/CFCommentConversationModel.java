/*
 * Loads the comment conversation identified by the model's id. When fresh data arrives, every
 * comment in it is also cached as its own CFCommentModel.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.data.CFCommentConversation;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CFCommentConversationModel
    extends AbstractCFDataModel<CFCommentConversation>
{
    @Override
    public Class<CFCommentConversation> getDataClass() {
        return CFCommentConversation.class;
    }

    @Override
    protected void checkApiResponse(ApiHttpResponse response)
            throws ModelException { }

    /**
     * The server addresses the conversation by the model id, sent as id.
     */
    @Override
    protected Map<String, String> getApiParams() {
        Map<String, String> params = new HashMap<>();
        params.put("id", getId());
        return params;
    }

    @Override
    public void setData(CFCommentConversation data, boolean update_expiry) {
        data.setId(getId());
        if (update_expiry) {
            List<CFCommentModel> commentModels = CFCommentModel.getModelListOfDataList(CFCommentModel.class, data.getAllComments());
            for (final CFCommentModel commentModel: commentModels) {
                CacheController.getInstance().put(commentModel);
            }
        }
        super.setData(data, update_expiry);
    }

    @Override
    protected String getApiPath() {
        return "api/comments/conversation";
    }

    @Override
    public int getTTL() {
        // 1000 * 60 = 60000, the shortest TTL among these models.
        return 1000 * 60;
    }
}
