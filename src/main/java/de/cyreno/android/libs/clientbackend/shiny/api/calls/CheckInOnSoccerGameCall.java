/*
 * Checks the user in on a soccer show at api/soccer/checkin. It sends the show id, the chosen team
 * as soccer_vote, and whether to share on Twitter and Facebook.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import java.util.HashMap;
import java.util.Map;

public class CheckInOnSoccerGameCall extends AbstractApiCall {

    private String soccerShowId;
    private String teamId;
    private boolean share_twitter;
    private boolean share_facebook;

    public CheckInOnSoccerGameCall(String soccerShowId, String teamId, boolean share_twitter, boolean share_facebook) {
        super();
        this.soccerShowId = soccerShowId;
        this.teamId = teamId;
        this.share_twitter = share_twitter;
        this.share_facebook = share_facebook;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", soccerShowId);
        params.put("soccer_vote", teamId);
        // Both share flags are always sent, as "true" or "false", unlike CreateCommentCall, which
        // adds its share keys only when they are set.
        params.put("twitter", String.valueOf(share_twitter));
        params.put("facebook", String.valueOf(share_facebook));
        return params;
    }

    @Override
    protected String getPath() {
        return "api/soccer/checkin";
    }
}
