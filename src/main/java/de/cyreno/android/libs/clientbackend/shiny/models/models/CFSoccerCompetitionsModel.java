/*
 * Models the soccer competitions list fetched from the v2 competitions path. The response JSON is
 * read as a wrapper, and the wrapper's competitions list is moved into a new CFSoccerCompetitions.
 * An optional app string resource can add an event filter to the request parameters.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.data.CFSoccerCompetition;
import de.cyreno.android.libs.clientbackend.shiny.data.CFSoccerCompetitions;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

public class CFSoccerCompetitionsModel extends AbstractCFDataModel<CFSoccerCompetitions> {

    public CFSoccerCompetitionsModel(final CFSoccerCompetitions data) {
        super(data);
    }

    public CFSoccerCompetitionsModel() {

    }

    @Override
    protected void checkApiResponse(final ApiHttpResponse apiHttpResponse) throws ModelException {

    }

    /**
     * Parses the whole node as CFSoccerCompetition.MultiWrapper and copies only its competitions
     * field into the result.
     */
    @Override
    protected CFSoccerCompetitions parseDataFromJson(final JsonNode jsonNode) {
        CFSoccerCompetitions result = new CFSoccerCompetitions();

        result.setCompetitions(JSONUtils.parseJsonObject(jsonNode, CFSoccerCompetition.MultiWrapper.class).competitions);
        return result;
    }

    @Override
    public Class<CFSoccerCompetitions> getDataClass() {
        return CFSoccerCompetitions.class;
    }

    @Override
    protected Map<String, String> getApiParams() {
        // If the event resource is non-empty, the map holds only the event entry, which replaces
        // any parameters the parent would supply. If the resource is null or empty, the parent's
        // parameters are returned as they are.
        Map<String, String> params = null;
        final String eventParam = CFApplication.getAppContext().getString(R.string.soccer_competitions_event_param);
        if (eventParam != null && !eventParam.isEmpty()) {
            params = new HashMap<>();
            params.put("event", eventParam);
        } else {
            params = super.getApiParams();
        }
        return params;
    }

    @Override
    protected String getApiPath() {
        return "api/soccer/v2/competitions";
    }

    /**
     * 60*60*1000 gives 3,600,000 ms, which is one hour.
     */
    @Override
    public int getTTL() {
        return 60*60*1000;
    }
}
