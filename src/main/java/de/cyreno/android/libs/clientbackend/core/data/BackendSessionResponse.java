/*
 * Stores an unmapped "error-code" JSON entry in error_code, as an Integer or, if that cast fails,
 * parsed from a String.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import org.codehaus.jackson.annotate.JsonAnySetter;

public class BackendSessionResponse extends BackendResponse {

    @Override
    @JsonAnySetter
    public void handleUnknown(String key, Object value) {
        try {
            if (key.equals("error-code")) {
                error_code = (Integer) value;
            }
        } catch (ClassCastException e) {
            error_code = Integer.valueOf((String) value);
        }
    }
}
