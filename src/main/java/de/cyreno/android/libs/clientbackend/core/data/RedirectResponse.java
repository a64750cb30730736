/*
 * Response with a redirect URL that also picks up an error code.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import org.codehaus.jackson.annotate.JsonAnySetter;

public class RedirectResponse extends BackendResponse{

    private String redirectUrl;

    /**
     * Jackson routes properties that have no matching setter to this method. The base handling
     * runs first, then an "error-code" value, expected as an Integer, is stored in the inherited
     * error_code field.
     */
    @Override
    @JsonAnySetter
    public void handleUnknown(String key, Object value) {
        super.handleUnknown(key, value);
        if (key.equals("error-code")){
            error_code = (Integer) value;
        }
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
