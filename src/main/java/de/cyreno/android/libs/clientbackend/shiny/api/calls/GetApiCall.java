/*
 * Contract for sending a request by GET, returning a jdeferred promise of the response.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;

import org.jdeferred.Promise;

public interface GetApiCall {
    Promise<ApiHttpResponse, Exception, Void> get();
}
