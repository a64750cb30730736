/*
 * Checks the acting user in on a broadcast through a server call and, once the call succeeds,
 * records the broadcast's id in the user's checked-broadcasts model if that model is already held
 * by the CacheController singleton, then resolves a promise that carries no value. The user comes
 * from AbstractUserManager and supplies the user id used as the cache key. A failed call rejects
 * the returned promise with the call's own exception, and the cache is left untouched.
 */
package de.cyreno.android.libs.clientbackend.shiny.user.interaction;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.CheckinOnBroadcastCall;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserCheckedBroadcastsModel;
import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;
import de.cyreno.android.libs.clientbackend.shiny.user.manager.AbstractUserManager;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

/**
 ****************************************************************************
 * Provides interaction possibilities for the currently logged in acting user.
 *
 * Other APIs of this interaction manager:
 * Checkin on broadcast.
 ****************************************************************************
 */
public class BroadcastInteractionManager extends AbstractUserManager
{
    public BroadcastInteractionManager(CFActingUser user)
    {
        super(user);
    }

    /**
     * Checks in the user on the provided broadcast. Needs a broadcast datamodel.
     *
     */
    public Promise<Void, Exception, Void> checkin(final CFBroadcastModel broadcastModel, boolean share_twitter, boolean share_facebook)
    {
        final SimpleDeferred dfd = new SimpleDeferred();
        CheckinOnBroadcastCall call = new CheckinOnBroadcastCall(broadcastModel, share_twitter, share_facebook);
        call.get().done(new DoneCallback<ApiHttpResponse>()
        {
            @Override
            public void onDone(ApiHttpResponse item)
            {
                // This lookup can return null, so it is checked below; in that case only the
                // server-side checkin takes effect.
                CFUserCheckedBroadcastsModel checkedBroadcasts = CacheController.getInstance().getWithoutReviving(CFUserCheckedBroadcastsModel.class, user.getModel().getData().getUser_id());

                if (checkedBroadcasts != null)
                {
                    checkedBroadcasts.getData().getBroadcastIds().add(broadcastModel.getData().getId());
                    // Without this notification, anything observing the cached model would not see
                    // the added broadcast id.
                    checkedBroadcasts.notifyDataUpdate();
                }

                // Resolving after the cache update means callers reacting to the promise already
                // see the new id in the cache.
                dfd.resolve();
            }
        }).fail(new FailCallback<Exception>()
        {
            @Override
            public void onFail(Exception reject)
            {
                // Passes the call's exception through unchanged, so callers can inspect the
                // original failure.
                dfd.reject(reject);
            }
        });
        return dfd.promise();
    }
}
