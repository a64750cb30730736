/*
 * Distinct ApiException type built from an ApiHttpResponse, so callers can catch this case
 * separately. It adds nothing else.
 */
package de.cyreno.android.libs.clientbackend.shiny.errors;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.ApiException;

public class LiveStreamNotSupportedException extends ApiException {
    public LiveStreamNotSupportedException(ApiHttpResponse response) {
        super(response);
    }
}
