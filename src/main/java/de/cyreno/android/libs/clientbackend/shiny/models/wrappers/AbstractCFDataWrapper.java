/*
 * Base for cached wrappers that fill a model list from a single API request. revive clears the
 * list and issues the request from getApiRequest, which by default is a GET to getApiPath with
 * getApiParams. On success, the subclass's handleApiResponse turns the response into models, and
 * each model is appended to model_reference_list and put into the CacheController. The promise
 * returned by revive resolves with no value once all of this is done. It rejects with the request
 * error, or with any ModelException or RuntimeException raised while handling the response.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.wrappers;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiConnector;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.cache.Cachable;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.cache.caches.DatabaseCache;
import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public abstract class AbstractCFDataWrapper<T extends AbstractCFDataModel> extends Cachable

        implements DatabaseCache.DatabaseCachable {

    /**
     * Shared singleton, looked up once when each wrapper instance is constructed.
     */
    protected CacheController cacheController = CacheController.getInstance();

    /**
     * Filled by revive; subclasses read it, and their deserializeFromDatabase implementations may
     * reassign it.
     */
    protected List<T> model_reference_list;

    @Override
    protected Promise<Void, Exception, Void> revive() {
        // A fresh list on every revive, so models from a previous load are dropped before the new
        // ones arrive.
        model_reference_list = new ArrayList<T>();
        final Deferred<Void, Exception, Void> revive_reg = new DeferredObject<Void, Exception, Void>();

        Promise<ApiHttpResponse, Exception, Void> request_promise = getApiRequest();
        request_promise.done(getApiResponseDoneCallback(revive_reg)).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception e) {
                revive_reg.reject(e);
            }
        });

        return revive_reg.promise();
    }

    protected DoneCallback<ApiHttpResponse> getApiResponseDoneCallback(
            final Deferred<Void, Exception, Void> revive_reg) {

        return new DoneCallback<ApiHttpResponse>() {
            @Override
            public void onDone(ApiHttpResponse response) {
                try {
                    // If handleApiResponse throws, the list stays empty. A RuntimeException from
                    // put leaves the models added so far in both the list and the cache, while the
                    // promise rejects.
                    List<T> models = handleApiResponse(response);
                    for (T model : models) {
                        model_reference_list.add(model);
                        cacheController.put(model);
                    }

                    // Resolves only after every model has been added and cached.
                    revive_reg.resolve(null);
                } catch (ModelException | RuntimeException e) {
                    revive_reg.reject(e);
                }
            }
        };
    }

    /**
     * Get an api request. Override this to use POST requests
     * @return
     */
    protected Promise<ApiHttpResponse, Exception, Void> getApiRequest() {
        return ApiConnector.getInstance().get(getApiPath(), getApiParams());
    }

    /**
     * Should handle the response and create a list of models
     * @param response
     * @return
     */
    protected abstract List<T> handleApiResponse(ApiHttpResponse response) throws ModelException;

    /**
     * Should return the api path for creating the default request
     * @return
     */
    protected abstract String getApiPath();

    /**
     * Allows to set custom api parameters for the default request. Returns null for no parameters
     * @return
     */
    protected Map<String, String> getApiParams() {
        return null;
    }
}
