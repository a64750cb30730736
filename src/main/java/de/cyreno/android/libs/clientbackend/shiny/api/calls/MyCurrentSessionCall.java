/*
 * Asks api/myCurrentSession for the current session without parameters. In MyCurrentSessionData,
 * fields missing from the reply keep their defaults: empty strings, a null user_id and error_code
 * 0.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import org.codehaus.jackson.annotate.JsonProperty;

public class MyCurrentSessionCall extends ParameterlessApiCall {

    @Override
    protected String getPath() {
        return "api/myCurrentSession";
    }

    public static class MyCurrentSessionData {
        public String session_expiry = "";
        public String session_key = "";
        public Integer user_id = null;
        public String user = "";
        @JsonProperty("error-code")
        public Integer error_code = 0;
    }
}
