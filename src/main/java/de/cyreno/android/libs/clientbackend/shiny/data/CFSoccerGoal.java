package de.cyreno.android.libs.clientbackend.shiny.data;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;

/**
 * One goal of a game. Its keys are kept as they arrive and written back the same way, so a game
 * survives the database cache unchanged.
 */
public class CFSoccerGoal {

    private Map<String, Object> values = new HashMap<String, Object>();

    @JsonAnySetter
    public void handleUnknown(String key, Object value) {
        values.put(key, value);
    }

    @JsonAnyGetter
    public Map<String, Object> toJSON() {
        return values;
    }
}
