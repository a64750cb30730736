package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the backend to send a password recovery mail to the given address.
 */
public class PasswordRecoveryCall extends AbstractApiCall {

    private final String email;

    public PasswordRecoveryCall(String email) {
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
        return "api/passwordRecovery";
    }
}
