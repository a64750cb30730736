package de.cyreno.android.libs.clientbackend.shiny.models.wrappers;

import java.util.HashMap;
import java.util.Map;

/**
 * Highlight videos of an application. The id is the application name.
 */
public class CFVideoHighlights extends AVideoWrapper {

    @Override
    protected String getApiPath() {
        return "api/youtube/v2/highlights";
    }

    @Override
    protected Map<String, String> getApiParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app", getId());
        return params;
    }
}
