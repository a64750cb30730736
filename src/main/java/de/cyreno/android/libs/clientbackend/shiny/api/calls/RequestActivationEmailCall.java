package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the backend to send the account activation mail again to the given address.
 */
public class RequestActivationEmailCall extends AbstractApiCall {

    private final String email;

    public RequestActivationEmailCall(String email) {
        super();
        this.email = email;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        return params;
    }

    @Override
    protected String getPath() {
        return "api/requestActivationEmail";
    }
}
