/*
 * Base for cached models that each wrap one CFDataEntity and refill it from the API. revive()
 * sends getApiRequest(), a GET on getApiPath() with getApiParams() through the ApiConnector
 * singleton. The response is checked by checkApiResponse(), turned into an entity by
 * parseDataFromJson() and stored by setData(), and the returned promise resolves or rejects to
 * match. setData() copies the entity's uid into the cache id. By default it also calls
 * updateExpiry(), but the database restore path skips that call. Static helpers build models from
 * entity lists or wrapped JSON, and index models by uid.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiConnector;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.cache.Cachable;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.cache.caches.DatabaseCache;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public abstract class AbstractCFDataModel<T extends CFDataEntity>
    extends Cachable
    implements DatabaseCache.DatabaseCachable
{
    /**
     * Stays null until a constructor, setData() or deserializeFromDatabase() stores an entity.
     */
    private T data = null;

    public AbstractCFDataModel() {}

    public AbstractCFDataModel(T data) {
        setData(data);
    }

    /**
     * Keys are entity uids. If two models share a uid, the later one in the list replaces the
     * earlier one. A model whose data is still null throws on getData().getUid().
     */
    public static <M extends AbstractCFDataModel> Map<String, M> getUidMapForList(List<M> models) {
        Map<String, M> map = new HashMap<>();
        for (M model : models) {
            map.put(model.getData().getUid(), model);
        }
        return map;
    }

    /**
     * Each entity is wrapped in a new instance made through cls's no-argument constructor. If an
     * instance can't be created, the stack trace is printed and that entity is left out, so the
     * result can be shorter than dataList.
     */
    public static <M extends AbstractCFDataModel<D>, D extends CFDataEntity> List<M> getModelListOfDataList(Class<M> cls, List<D> dataList) {
        List<M> result = new ArrayList<>();
        for (D data : dataList) {
            try {
                M instance = cls.newInstance();
                instance.setData(data);
                result.add(instance);
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Throws IllegalArgumentException when json lacks wrapperKey. Otherwise only the child node
     * under that key is parsed as dataClass, and the result is attached to a fresh modelClass
     * instance.
     */
    public static <M extends AbstractCFDataModel, D extends CFDataEntity> M createFromWrappedJson(Class<M> modelClass, Class<D> dataClass, JsonNode json, String wrapperKey) throws IllegalAccessException, InstantiationException {
        if (!json.has(wrapperKey))
            throw new IllegalArgumentException();

        final JsonNode dataNode = json.get(wrapperKey);
        D data = JSONUtils.parseJsonObject(dataNode, dataClass);
        M model = modelClass.newInstance();
        model.setData(data);
        return model;
    }

    /**
     * The model is changed only after checkApiResponse() passes and parsing succeeds.
     * ModelException and RuntimeException thrown inside the callback reject the promise instead of
     * escaping, and a failed request is passed on as the rejection.
     */
    @Override
    public final Promise<Void, Exception, Void> revive() {
        final Deferred<Void,Exception,Void> reviveDeferred = new DeferredObject<>();

        Promise<ApiHttpResponse, Exception, Void> apiRequest = getApiRequest();
        apiRequest.done(new DoneCallback<ApiHttpResponse>() {
            @Override
            public void onDone(ApiHttpResponse response) {
                try {
                    checkApiResponse(response);

                    JsonNode response_json = response.getContent();
                    T data = parseDataFromJson(response_json);

                    setData(data);
                    reviveDeferred.resolve(null);
                } catch (ModelException e) {
                    reviveDeferred.reject(e);
                } catch (RuntimeException e) {
                    reviveDeferred.reject(e);
                }
            }
        }).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception e) {
                reviveDeferred.reject(e);
            }
        });

        return reviveDeferred.promise();
    }

    protected abstract void checkApiResponse(ApiHttpResponse response)
            throws ModelException;

    protected abstract String getApiPath();

    /**
     * The default is no query parameters. Subclasses override this to add ids, auth or signatures.
     */
    @SuppressWarnings("SameReturnValue")
    protected Map<String, String> getApiParams() {
        return null;
    }

    /**
     * For an array response only the first element is kept, so an empty array throws inside
     * parseJsonArray(...).get(0). AbstractCFDataModelUsingList's checkApiResponse() turns that
     * case into a NotFoundException before this is reached.
     */
    protected T parseDataFromJson(JsonNode json) {
        T data;
        if (json.isArray()) {
            data = JSONUtils.parseJsonArray(json, getDataClass()).get(0);
        } else {
            data = JSONUtils.parseJsonObject(json, getDataClass());
        }
        return data;
    }

    public Promise<ApiHttpResponse, Exception, Void> getApiRequest() {
        return ApiConnector.getInstance().get(getApiPath(), getApiParams());
    }

    public abstract Class<T> getDataClass();

    public T getData() {
        return data;
    }

    public void setData(T data) {
        setData(data, true);
    }
    
    /**
     * update_expiry is false when restoring from the database, so a stored copy keeps its old
     * expiry. data must be non-null, because its uid becomes the model id.
     */
    public void setData(T data, boolean update_expiry) {
        this.data = data;
        setId(data.getUid());
        if (update_expiry) {
            updateExpiry();
        }
    }

    @Override
    public void deserializeFromDatabase(String serialized_object) {
        setData(JSONUtils.parseJsonObject(serialized_object, getDataClass()), false);
    }

    @Override
    public String serializeForDatabase() {
        return data.getAsJSON();
    }

    /**
     * Writes this model back into the shared cache under its current id.
     */
    public void notifyDataUpdate() {
        CacheController.getInstance().put(this);
    }
}
