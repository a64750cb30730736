package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import java.util.HashMap;
import java.util.Map;

/**
 * Deletes the account of the current session. The password confirms it, under the key "pass".
 */
public class DeleteAccountCall extends AbstractApiCall {

    private final String password;

    public DeleteAccountCall(String password) {
        super();
        this.password = password;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pass", password);
        return params;
    }

    @Override
    protected String getPath() {
        return "api/deleteAccount";
    }
}
