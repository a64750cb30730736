/*
 * Sends a password change to api/changePass with the old and new password under the hyphenated
 * keys old-pass and new-pass.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordCall extends AbstractApiCall {

    private String oldPassword;
    private String newPassword;

    public ChangePasswordCall(String oldPassword, String newPassword) {
        super();
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    /**
     * Both keys are always put, so the map has exactly two entries.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("old-pass", oldPassword);
        params.put("new-pass", newPassword);
        return params;
    }

    @Override
    protected String getPath() {
        return "api/changePass";
    }
}
