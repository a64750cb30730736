/*
 * Contract for sending a request by PUT, returning a jdeferred promise of the response.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;

import org.jdeferred.Promise;

public interface PutApiCall {
    Promise<ApiHttpResponse, Exception, Void> put();
}
