/*
 * Builds the query parameters for api/soccer/games: an optional competition id list, an optional
 * start time, a day count and a fixed android format marker. The class supplies getParams() and
 * getPath() to AbstractApiCall and keeps its inputs final, so repeated calls give the same map.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import android.text.TextUtils;

import de.cyreno.android.libs.clientbackend.shiny.data.CFSoccerCompetition;
import de.cyreno.android.libs.clientbackend.shiny.helper.api.ApiParamHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class SoccerGamesCall extends AbstractApiCall {
    private final DateTime requestPivot;
    private final int daysDelta;
    private final List<CFSoccerCompetition> includedCompetitions;

    public SoccerGamesCall(final DateTime requestPivot, final int daysDelta, final List<CFSoccerCompetition> includedCompetitions) {
        this.requestPivot = requestPivot;
        this.daysDelta = daysDelta;
        this.includedCompetitions = includedCompetitions;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();


        // The list must not be null; when it is empty, no competition_ids key is sent at all.
        if(!includedCompetitions.isEmpty()) {
            List<Integer> competitionIds = new ArrayList<Integer>();
            for(CFSoccerCompetition includedCompetition : includedCompetitions){
                competitionIds.add(Integer.valueOf(includedCompetition.getOpta_competition_id()));
            }

            // Ids are joined by commas without spaces inside brackets; for example, ids 8 and 23
            // give "[8,23]".
            params.put("competition_ids", String.format("[%s]", TextUtils.join(",", competitionIds)));
        }

        // Without a pivot, no starttime is sent.
        if(requestPivot != null) {
            params.put("starttime", ApiParamHelper.dateTimeToApiFormat(requestPivot));
        }

        // days is sent every time as plain decimal text, including zero or negative values.
        params.put("days", String.valueOf(daysDelta));
        params.put("format", "android");

        return params;
    }

    @Override
    protected String getPath() {
        return "api/soccer/games";
    }
}
