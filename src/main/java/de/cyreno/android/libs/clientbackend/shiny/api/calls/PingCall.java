/*
 * Sends a parameterless request to api/ping through ParameterlessApiCall.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

public class PingCall extends ParameterlessApiCall {

    @Override
    protected String getPath() {
        return "api/ping";
    }
}
