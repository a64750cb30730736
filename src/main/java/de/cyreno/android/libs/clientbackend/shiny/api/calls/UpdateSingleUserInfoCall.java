/*
 * Updates a single user field at api/updateUserInfo by sending a parameter map with exactly one
 * entry.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import de.cyreno.android.libs.clientbackend.shiny.user.manager.InformationManger;

import java.util.HashMap;
import java.util.Map;

public class UpdateSingleUserInfoCall extends AbstractApiCall {

    private final InformationManger.UPDATABLE_FIELD field;
    private final String newValue;

    public UpdateSingleUserInfoCall(final InformationManger.UPDATABLE_FIELD field, final String newValue) {
        this.field = field;
        this.newValue = newValue;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // The key is the enum constant's name lowercased; for example, a constant EMAIL would send
        // "email". toLowerCase() here uses the default locale.
        params.put(field.name().toLowerCase(), newValue);
        return params;
    }

    @Override
    protected String getPath() {
        return "api/updateUserInfo";
    }
}
