package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Logs in with login name and password, the password under the key "pass".
 */
public class LoginCall extends AbstractApiCall {

    private final String login;
    private final String pass;

    public LoginCall(String login, String pass) {
        super();
        this.login = login;
        this.pass = pass;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("login", login);
        params.put("pass", pass);
        return params;
    }

    @Override
    protected String getPath() {
        return "api/login";
    }

    /**
     * Login response. "error-code" is mapped by annotation because a hyphen cannot appear in a
     * Java field name.
     */
    public static class LoginData {
        public String session_key = "";
        @JsonProperty("error-code")
        public int error_code;
    }
}
