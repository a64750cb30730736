/*
 * ApiException built from an ApiHttpResponse that can also read an optional "user-message" text
 * from the JSON response.
 */
package de.cyreno.android.libs.clientbackend.shiny.errors;

import android.support.annotation.Nullable;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.ApiException;

import org.codehaus.jackson.JsonNode;

public class LiveStreamTemporarilyUnavailableException extends ApiException {
    public LiveStreamTemporarilyUnavailableException(ApiHttpResponse response) {
        super(response);
    }

    @Nullable
    public String getUserMessage() {
        // Returns null when the JSON has no "user-message" field. For a non-text node, Jackson 1's
        // getTextValue also returns null.
        JsonNode userMessageNode = getJsonResponse().get("user-message");
        return userMessageNode == null ? null : userMessageNode.getTextValue();
    }
}
