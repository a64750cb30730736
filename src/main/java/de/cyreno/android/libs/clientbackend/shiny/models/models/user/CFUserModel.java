/*
 * Holds a user's basic info loaded from api/profile/basic_info/user, sending the model's id as
 * user_id and caching it with a TTL of 300000. Its getters do not load any data themselves. Each
 * one asks the CacheController singleton for one per-user model class, keyed by this model's id,
 * and returns the promise it gives back. That makes this model the entry point to a user's
 * statistics, social profiles, followers and followings, check-ins, comments, mentions, show
 * ratings and comment ratings.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models.user;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.data.CFUserBasicInfo;
import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

import java.util.HashMap;
import java.util.Map;

import org.jdeferred.Promise;

/**
 * Represents a user, with id
 */
public class CFUserModel extends AbstractCFDataModel<CFUserBasicInfo> {

    /**
     * The no-argument constructor leaves the data to be set later through the base class.
     */
    public CFUserModel() {

    }

    /**
     * Wraps info that already exists; CFLocalUser uses this constructor to supply its fixed info.
     */
    public CFUserModel(CFUserBasicInfo info) {
        super(info);
    }

    @Override
    public Class<CFUserBasicInfo> getDataClass() {
        return CFUserBasicInfo.class;
    }

    @Override
    protected void checkApiResponse(ApiHttpResponse result) throws ModelException {
        // Nothing to check
    }

    @Override
    protected String getApiPath() {
        return "api/profile/basic_info/user";
    }

    /**
     * Builds the same user_id map as AbstractCFUserModule, which this class does not extend. It
     * also does not override setData, so the id is not copied onto the info.
     */
    @Override
    protected Map<String, String> getApiParams() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", getId());
        return map;
    }
    
    // -------------------------------------------------------------------------------------------
    // Public methods
    // -------------------------------------------------------------------------------------------

    @Override
    public int getTTL() {
        return 300000;
    }

    /**
     * Every getter below follows one pattern: it calls CacheController.get with a model class and
     * getId(), so a model may be requested before this user's own data has loaded, as long as the
     * id is set.
     */
    public Promise<CFUserStatisticsModel, Exception, Void> getStatistics() {
        return CacheController.getInstance().get(CFUserStatisticsModel.class, getId());
    }

    public Promise<CFUserSMProfilesModel, Exception, Void> getSMProfiles() {
        return CacheController.getInstance().get(CFUserSMProfilesModel.class, getId());
    }

    public Promise<CFUserFollowersModel, Exception, Void> getFollowers() {
        return CacheController.getInstance().get(CFUserFollowersModel.class, getId());
    }

    public Promise<CFUserFollowingsModel, Exception, Void> getFollowings() {
        return CacheController.getInstance().get(CFUserFollowingsModel.class, getId());
    }

    public Promise<CFUserLastCheckinsModel, Exception, Void> getLastCheckins() {
        return CacheController.getInstance().get(CFUserLastCheckinsModel.class, getId());
    }

    /**
     * Both show-rating getters use the same endpoint: the last ones add limit=100 and keep the TTL
     * of 300000, while the all variant sends no limit and uses a TTL of 600000.
     */
    public Promise<CFUserLastShowRatingsModel, Exception, Void> getLastShowRatings() {
        return CacheController.getInstance().get(CFUserLastShowRatingsModel.class, getId());
    }

    public Promise<CFUserAllShowRatingsModel, Exception, Void> getAllShowRatings() {
        return CacheController.getInstance().get(CFUserAllShowRatingsModel.class, getId());
    }

    public Promise<CFUserLastCommentsModel, Exception, Void> getLastComments() {
        return CacheController.getInstance().get(CFUserLastCommentsModel.class, getId());
    }

    public Promise<CFUserLastMentionsModel, Exception, Void> getLastMentions() {
        return CacheController.getInstance().get(CFUserLastMentionsModel.class, getId());
    }

    public Promise<CFUserCheckedBroadcastsModel, Exception, Void> getCheckedBroadcasts() {
        return CacheController.getInstance().get(CFUserCheckedBroadcastsModel.class, getId());
    }

    /**
     * The positive and negative variants send likes=1 and likes=0 on top of limit=100, while
     * getAllRatedComments sends neither of these keys.
     */
    public Promise<CFUserLastPositiveCommentRatingsModel, Exception, Void> getLastPositiveRatedComments() {
        return CacheController.getInstance().get(CFUserLastPositiveCommentRatingsModel.class, getId());
    }

    public Promise<CFUserLastNegativeCommentRatingsModel, Exception, Void> getLastNegativeRatedComments() {
        return CacheController.getInstance().get(CFUserLastNegativeCommentRatingsModel.class, getId());
    }

    public Promise<CFUserAllCommentRatingsModel, Exception, Void> getAllRatedComments() {
        return CacheController.getInstance().get(CFUserAllCommentRatingsModel.class, getId());
    }
    
}
