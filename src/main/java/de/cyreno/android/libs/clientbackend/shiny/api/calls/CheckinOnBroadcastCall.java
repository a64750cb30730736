/*
 * Checks the user in on a broadcast at api/iWatch, reading the show id and broadcast id from the
 * broadcast model's data and sending both share flags.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;

import java.util.HashMap;
import java.util.Map;

public class CheckinOnBroadcastCall extends AbstractApiCall {

    private CFBroadcastModel broadcastModel;
    private boolean share_twitter;
    private boolean share_facebook;

    public CheckinOnBroadcastCall(CFBroadcastModel broadcastModel, boolean share_twitter, boolean share_facebook) {
        super();
        this.broadcastModel = broadcastModel;
        this.share_twitter = share_twitter;
        this.share_facebook = share_facebook;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // id is the show the broadcast belongs to and broadcast_id the broadcast itself. The
        // model's data is read when params are built, not at construction.
        params.put("id", broadcastModel.getData().getShow_id());
        params.put("broadcast_id", broadcastModel.getData().getId());
        params.put("twitter", String.valueOf(share_twitter));
        params.put("facebook", String.valueOf(share_facebook));
        return params;
    }

    @Override
    protected String getPath() {
        return "api/iWatch";
    }
}
