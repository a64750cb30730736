/*
 * Reports a view of one video by sending its id as video_id to api/youtube/v2/view. get() is
 * overridden to delegate to post(), so either entry point sends the same POST request.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFVideoModel;

import java.util.HashMap;
import java.util.Map;

import org.jdeferred.Promise;

public class VideoViewCall extends AbstractApiCall {

    private CFVideoModel videoModel;

    public VideoViewCall(final CFVideoModel videoModel){
        this.videoModel = videoModel;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // The id is read when getParams() runs, not at construction, so it reflects the model's
        // data at send time.
        params.put("video_id", videoModel.getData().getId());
        return params;
    }

    @Override
    protected String getPath() {
        return "api/youtube/v2/view";
    }

    @Override
    public Promise<ApiHttpResponse, Exception, Void> get(){
        return post();
    }

}
