package de.cyreno.android.libs.clientbackend.shiny.models.wrappers;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiConnector;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.cache.Cachable;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.cache.caches.DatabaseCache;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.DoneDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.map.ObjectMapper;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

/**
 * Abstract Model Wrapper that loads all of the pages of an API call into a list of models that are accessible
 * without the paging internals. For correct behavior, requests to be called that way must at least return the
 * current and total page numbers in the reference fields.
 */
public abstract class AbstractCFPagingWrapper<T extends AbstractCFDataModel> extends Cachable
        implements DatabaseCache.DatabaseCachable {

    /**
     * Jackson target that reads only the "pages" object of a response. The any-setter absorbs
     * every other key, so the data fields do not make the parse fail.
     */
    public static class PageNode {
        @JsonAnySetter
        public void ignore(String key, Object value) {
        }

        public PageInfo pages;
    }

    public static class PageInfo {
        public int current;
        public int total;
    }

    /**
     * Outer deferred of the current load, kept so that revive calls arriving while it is pending
     * can share it.
     */
    private SimpleDeferred pagesDeferred;

    private List<T> dataModels;

    /**
     * Entity class reported by a throwaway model instance; it is used to parse both API pages and
     * cached strings.
     */
    private Class<? extends CFDataEntity> dataClass;

    public AbstractCFPagingWrapper() {
        super();
        init();
    }

    public AbstractCFPagingWrapper(String id) {
        super(id);
        init();
    }

    /**
     * Runs from both constructors, so getModelClass is called before any subclass field
     * initialisers have run and must not depend on them. The model class needs an accessible
     * no-arg constructor, or construction fails with a RuntimeException.
     */
    private void init() {
        try {
            T dummyModel = getModelClass().newInstance();
            dataClass = dummyModel.getDataClass();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Promise<Void, Exception, Void> revive() {
        Promise<Void, Exception, Void> promise;

        // Reuses the pending load; once it has resolved or rejected, the next call starts a fresh
        // load.
        if(pagesDeferred != null && pagesDeferred.isPending()) {
            promise = pagesDeferred.promise();
        } else {
            pagesDeferred = new SimpleDeferred();
            // Cleared before loading, so the list holds only the pages of the latest load.
            dataModels = new ArrayList<T>();


            // loadPages works on its own inner deferred, and the Done and Fail delegations forward
            // its outcome to the field deferred.
            loadPages().done(new DoneDelegation<>(pagesDeferred)).fail(new FailDelegation<>(pagesDeferred));
            promise = pagesDeferred.promise();
        }

        return promise;
    }

    private Promise<Void, Exception, Void> loadPages() {
        SimpleDeferred pagesDeferred = new SimpleDeferred();
        loadPage(1, pagesDeferred);
        return pagesDeferred.promise();
    }

    private void loadPage(final int page, final SimpleDeferred pagesDeferred) {
        // getApiParams is called again for every page and "page" is added to the map it returns,
        // so overrides must return a mutable map. For page 2 the request carries page=2 alongside
        // the subclass's own parameters.
        Map<String, String> params = getApiParams();
        params.put("page", String.valueOf(page));
        ApiConnector.getInstance().get(getApiPath(), params).done(new DoneCallback<ApiHttpResponse>() {
            @Override
            public void onDone(ApiHttpResponse result) {
                CacheController cacheController = CacheController.getInstance();


                // Reads the array stored under the subclass's data field name as instances of
                // dataClass.
                List<? extends CFDataEntity> data = JSONUtils.parseJsonArray(result.getContent().get(getDataFieldName()), dataClass);
                for(CFDataEntity dataEntity : data) {
                    T model = createModelInstance(dataEntity);
                    cacheController.put(model);
                    dataModels.add(model);
                }

                PageNode pageNode = JSONUtils.parseJsonObject(result.getContent(), PageNode.class);
                PageInfo pageInfo = pageNode.pages;
                // Stops once the requested or reported page reaches the reported total. For total
                // 3, pages 1, 2 and 3 are requested, and the promise resolves after page 3.
                if(page >= pageInfo.total || pageInfo.current >= pageInfo.total) {
                    pagesDeferred.resolve();
                } else {
                    // The next page is requested from inside this callback, so pages load strictly
                    // one after another. A failure on any page rejects the whole load, but models
                    // from earlier pages stay in dataModels and in the cache.
                    loadPage(page + 1, pagesDeferred);
                }
            }
        }).fail(new FailDelegation<>(pagesDeferred));
    }

    public List<T> getDataModels() {
        // Null until revive or deserializeFromDatabase has run. During a load it holds the pages
        // received so far.
        return dataModels;
    }

    protected abstract Class<T> getModelClass();

    protected abstract T createModelInstance(CFDataEntity dataEntity);

    @Override
    public String serializeForDatabase() {
        // Writes only the entity array, without page info; deserializeFromDatabase reads it back
        // as a plain list.
        ObjectMapper mapper = new ObjectMapper();

        //Collect data objects
        List<CFDataEntity> data = new ArrayList<CFDataEntity>();
        for(T dataModel : dataModels) {
            data.add(dataModel.getData());
        }

        String s = "";
        try {
            s = mapper.writeValueAsString(data);
        } catch (IOException e) {
        }
        return s;

    }

    protected abstract String getApiPath();

    protected abstract String getDataFieldName();

    protected Map<String, String> getApiParams() {
        // A new mutable map on each call, because loadPage adds the "page" entry to it.
        return new HashMap<String, String>();
    }

    @Override
    public void deserializeFromDatabase(String serialized_object) {
        // Rebuilds the models through getModelClass, not through createModelInstance as the
        // network path does.
        dataModels = AbstractCFDataModel.getModelListOfDataList(getModelClass(), JSONUtils.parseJsonArray(serialized_object, dataClass));
    }
}
