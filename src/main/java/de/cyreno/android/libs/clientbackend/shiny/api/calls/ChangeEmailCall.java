/*
 * Sends an email change to api/update_email with the current address, the new address and the
 * password that confirms the change, under the keys old_email, new_email and pass.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import java.util.HashMap;
import java.util.Map;

public class ChangeEmailCall extends AbstractApiCall {

    private String oldMail;
    private final String newMail;
    private final String confirmationPassword;

    public ChangeEmailCall(String oldMail, String newMail, String confirmationPassword) {
        super();
        this.oldMail = oldMail;
        this.newMail = newMail;
        this.confirmationPassword = confirmationPassword;
    }

    /**
     * All three values go out as given, and a null field becomes a null value in the HashMap.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("old_email", oldMail);
        params.put("new_email", newMail);
        params.put("pass", confirmationPassword);
        return params;
    }

    @Override
    protected String getPath() {
        return "api/update_email";
    }
}
