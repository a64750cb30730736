/*
 * Lists the videos of one publisher, identified by the wrapper's id, and loads further pages on
 * demand. videoMore requests the page after currentPage with the same parameters and turns the
 * response into video models through the inherited handleApiResponse. It caches each video and the
 * wrapper, then resolves with only that page.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.wrappers;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.AbstractApiCall;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFVideoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class CFVideoPublisher extends AVideoWrapper {

    @Override
    protected String getApiPath() {
        return "api/youtube/v2/videos";
    }


    @Override
    protected Map<String, String> getApiParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Builds a new map on each call, so VideoMoreCall can add a page number to it.
        params.put("publisher_id", getId());
        return params;
    }




    private class VideoMoreCall extends AbstractApiCall {

        @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = CFVideoPublisher.this.getApiParams();
            // Example: with currentPage 1 the request sends page 2.
            params.put("page", (CFVideoPublisher.this.currentPage + 1) + "");
            return params;
        }


        @Override
        protected String getPath() {
            return CFVideoPublisher.this.getApiPath();
        }
    }


    public Promise<List<CFVideoModel>, Exception, Void> videoMore() {
        final Deferred<List<CFVideoModel>, Exception, Void> dfd = new DeferredObject<List<CFVideoModel>, Exception, Void>();

        new VideoMoreCall().get()
                .done(new DoneCallback<ApiHttpResponse>() {
                    @Override
                    public void onDone(ApiHttpResponse response) {
                        // Filled while caching, so the resolved list holds only this page's
                        // videos.
                        List<CFVideoModel> new_videos = new ArrayList<CFVideoModel>();

                        // An exception while handling the response rejects the promise, as a
                        // failed request does.
                        try {
                            List<CFVideoModel> videos = handleApiResponse(response);
                            for (CFVideoModel video : videos) {
                                new_videos.add(video);
                                CacheController.getInstance().put(video);
                            }
                            // The wrapper is cached again after its new videos are handled.
                            CacheController.getInstance().put(CFVideoPublisher.this);

                        } catch (Exception e) {
                            dfd.reject(e);
                            // Returning here keeps the rejected promise from also being resolved
                            // below.
                            return;
                        }

                        // provide result to possible done() handler
                        dfd.resolve(new_videos);
                    }
                })
                .fail(new FailDelegation<List<CFVideoModel>>(dfd));

        return dfd.promise();
    }
}
