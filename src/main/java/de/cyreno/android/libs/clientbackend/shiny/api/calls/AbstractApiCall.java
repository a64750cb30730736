/*
 * Base for the request objects in this package: a subclass supplies a path and a parameter map,
 * and get(), post() or put() hand both to the shared ApiConnector instance and return its promise
 * of an ApiHttpResponse.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiConnector;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;

import java.util.Map;

import org.jdeferred.Promise;

public abstract class AbstractApiCall implements GetApiCall, PostApiCall, PutApiCall {

    protected abstract String getPath();

    protected abstract Map<String, String> getParams();

    public AbstractApiCall() {
    }

    @Override
    public Promise<ApiHttpResponse, Exception, Void> get() {
        // getPath and getParams are called anew on every send, so values such as timestamps are
        // rebuilt each time.
        return ApiConnector.getInstance().get(getPath(), getParams());
    }
    @Override
    public Promise<ApiHttpResponse, Exception, Void> post() {
        return ApiConnector.getInstance().post(getPath(), getParams());
    }
    @Override
    public Promise<ApiHttpResponse, Exception, Void> put() {
        return ApiConnector.getInstance().put(getPath(), getParams());
    }
}
