/*
 * Requests api/logout with no parameters. LogoutData gives the shape of the reply, with the JSON
 * key error-code mapped to error_code by Jackson.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import org.codehaus.jackson.annotate.JsonProperty;

public class LogoutCall extends ParameterlessApiCall {

    @Override
    protected String getPath() {
        return "api/logout";
    }

    public static class LogoutData {
        public String user;
        @JsonProperty("error-code")
        public int error_code;
        public boolean success;
    }
}
