/*
 * Searches users by screen name, using the wrapper's id lowercased as the query, and keeps the
 * results as user models. The first page is loaded through the generic API path and
 * handleApiResponse. searchMore then requests the next page at an offset equal to the number of
 * users already held, appends the new users, and writes them and the wrapper to the cache. The
 * stored form is a JSON array of each user's basic info.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.wrappers;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.AbstractApiCall;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.data.CFUserBasicInfo;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class CFUserSearch extends AbstractCFDataWrapper<CFUserModel> {

    /**
     * Page size, sent as limit on every request, searchMore included.
     */
    private final static int SEARCH_RESULTS_LIMIT = 10;

    /**
     * Null until a response is handled or the wrapper is deserialized; searchMore and
     * serializeForDatabase both read it.
     */
    private List<CFUserModel> users;


    @Override
    protected List<CFUserModel> handleApiResponse(ApiHttpResponse response) throws ModelException {
        return createUserList(parseResponse(response));
    }


    private List<CFUserBasicInfo> parseResponse(ApiHttpResponse response) {
        final JsonNode json_response = response.getContent();
        return JSONUtils.parseJsonArray(json_response, CFUserBasicInfo.class);
    }


    private List<CFUserModel> createUserList(List<CFUserBasicInfo> data) {
        // Replaces any earlier list, so handling a fresh first page drops results that searchMore
        // appended.
        this.users = new ArrayList<CFUserModel>();
        for (CFUserBasicInfo user_info : data) {
            this.users.add(new CFUserModel(user_info));
        }

        return this.users;
    }


    @Override
    protected String getApiPath() {
        return "api/search/user";
    }


    @Override
    protected Map<String, String> getApiParams() {
        // Builds a new map on each call, so SearchMoreCall can add its offset without altering the
        // wrapper's own parameters.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_screen_name", getId().toLowerCase());
        params.put("limit", String.valueOf(SEARCH_RESULTS_LIMIT));
        return params;
    }


    @Override
    public int getTTL() {
        return 300000;
    }


    public List<CFUserModel> getUsers() {
        return users;
    }


    private class SearchMoreCall extends AbstractApiCall {

        @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = CFUserSearch.this.getApiParams();
            // The offset is the count already held. Example: after a first page of 10 results the
            // request sends offset 10 with limit 10.
            params.put("offset", String.valueOf(users.size()));
            return params;
        }


        @Override
        protected String getPath() {
            return CFUserSearch.this.getApiPath();
        }
    }


    public Promise<List<CFUserModel>, Exception, Void> searchMore() {
        final Deferred<List<CFUserModel>, Exception, Void> dfd = new DeferredObject<List<CFUserModel>, Exception, Void>();

        new SearchMoreCall().get()
                .done(new DoneCallback<ApiHttpResponse>() {
                    @Override
                    public void onDone(ApiHttpResponse response) {
                        List<CFUserBasicInfo> data = parseResponse(response);
                        List<CFUserModel> new_users = CFUserModel.getModelListOfDataList(CFUserModel.class, data);

                        // put all users into the cache and add them to the wrapper
                        for (CFUserModel user : new_users) {
                            // Appends to the shared list, so the next searchMore starts after
                            // these users.
                            users.add(user);
                            CacheController.getInstance().put(user);
                        }
                        // Puts the wrapper back into the cache now that its list has grown.
                        CacheController.getInstance().put(CFUserSearch.this);

                        // provide result to possible done() handler
                        dfd.resolve(new_users);
                    }
                })
                .fail(new FailDelegation<List<CFUserModel>>(dfd));

        // The promise resolves with only the newly added users, not the whole list.
        return dfd.promise();
    }


    @Override
    public String serializeForDatabase() {
        ObjectMapper mapper = new ObjectMapper();
        List<CFUserBasicInfo> data = new ArrayList<CFUserBasicInfo>();
        // Only each user's basic info is stored.
        for (CFUserModel user : this.users) {
            data.add(user.getData());
        }

        String json_repr = "";

        try {
            json_repr = mapper.writeValueAsString(data);
        } catch (IOException e) {}

        return json_repr;
    }


    @Override
    public void deserializeFromDatabase(String serialized_object) {
        List<CFUserBasicInfo> data = JSONUtils.parseJsonArray(serialized_object, CFUserBasicInfo.class);
        // Rebuilds users from the stored data; these models are not put into the cache.
        createUserList(data);
    }
}
