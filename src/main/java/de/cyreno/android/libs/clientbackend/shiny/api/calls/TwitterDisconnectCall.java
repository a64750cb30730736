/*
 * Supplies only the request path; all other behaviour comes from ParameterlessApiCall.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

/**
 * Calls api/disconnectTwitter.
 */
public class TwitterDisconnectCall extends ParameterlessApiCall {
    @Override
    protected String getPath() {
        return "api/disconnectTwitter";
    }
}
