// Stand-in for MNGEvent of the MNG ad SDK's core, which the tree's com.soltebex files lack.
package com.soltebex.util;

import org.json.JSONObject;

/**
 * One tracking event, as the JSON object that is stored and uploaded.
 */
public class MNGEvent {
    private final JSONObject json;

    public MNGEvent(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
