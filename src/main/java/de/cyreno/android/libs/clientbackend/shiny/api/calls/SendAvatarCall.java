/*
 * Wraps the stored bitmap in a SendAvatarRequest and hands it to the shared ApiConnector; post()
 * returns the connector's promise for the HTTP response.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import android.graphics.Bitmap;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiConnector;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.requests.SendAvatarRequest;

import org.jdeferred.Promise;

public class SendAvatarCall {
    private Bitmap bitmap;

    public SendAvatarCall (Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Each call builds a fresh request from the same bitmap, so post() can be called more than
     * once.
     */
    public Promise<ApiHttpResponse, Exception, Void> post() {
        return ApiConnector.getInstance().request(new SendAvatarRequest(bitmap));
    }
}
