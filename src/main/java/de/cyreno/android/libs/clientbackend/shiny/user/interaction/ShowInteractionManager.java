/*
 * Rates a show for the acting user through a server call. On success it looks up the user's
 * show-ratings model in the CacheController singleton, keyed by the user's uid. If that model is
 * found, it parses the response body into ShowRatingResponse and adds the returned rating to the
 * model. It then resolves a promise that carries no value. A failed call rejects that promise with
 * the call's exception and leaves the cache unchanged.
 */
package de.cyreno.android.libs.clientbackend.shiny.user.interaction;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.RateShowCall;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.data.CFShowRating;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserAllShowRatingsModel;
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
 * Rate show.
 ****************************************************************************
 */
public class ShowInteractionManager extends AbstractUserManager
{
    public ShowInteractionManager(CFActingUser user)
    {
        super(user);
    }

    /**
     * Rates the provided show with the provided rating value for the user. Needs a show data model.
     */
    public Promise<Void, Exception, Void> rateShow(CFShowModel showModel, int rating)
    {
        final SimpleDeferred dfd = new SimpleDeferred();
        RateShowCall call = new RateShowCall(showModel, rating);
        call.get().done(new DoneCallback<ApiHttpResponse>() {
            @Override
            public void onDone(ApiHttpResponse response)
            {
                // A null result means no ratings model is held for this uid, and then the response
                // body is never parsed.
                CFUserAllShowRatingsModel ratings = CacheController.getInstance().getWithoutReviving(CFUserAllShowRatingsModel.class, user.getModel().getData().getUid());

                if (ratings != null)
                {
                    // Only the rating field is read from the parsed JSON, so the server's rating
                    // object, not the local rating argument, is what gets cached.
                    ShowRatingResponse ratingResponse = JSONUtils.parseJsonObject(response.getContent(), ShowRatingResponse.class);
                    ratings.addRating(ratingResponse.rating);
                }

                dfd.resolve();
            }
        }).fail(new FailCallback<Exception>()
        {
            @Override
            public void onFail(Exception reject)
            {
                // Forwards the call's exception as is, after which no cache update happens.
                dfd.reject(reject);
            }
        });
        // Returning the promise rather than the deferred keeps callers from resolving or rejecting
        // it themselves.
        return dfd.promise();
    }


    /**
     * Parser format for a show rating.
     */
    public static class ShowRatingResponse
    {
        /**
         * Set by JSON parsing of the rate call's response body; rateShow adds this object to the
         * cached ratings.
         */
        public CFShowRating rating;
    }
}
