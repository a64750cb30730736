/*
 * Loads broadcast recommendations from "api/get_broadcast_tipps" in two groups, heroes and
 * tv_tipps. Each group is kept as its own model list alongside the combined list held by the base
 * class. handleApiResponse stores the parsed JSONStructure in data, and explodeJsonData builds
 * both group lists from it, skipping entries without a broadcast. The cache string is data itself,
 * so deserializeFromDatabase repeats the same step. The two promise methods pass the combined
 * features to the adapter classes, which resolve the shows and channels they reference.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.wrappers;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.DoneDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFBroadcastChannelAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFBroadcastShowAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class CFBroadcastTipps extends AbstractCFDataWrapper<CFBroadcastModel> {
    public static class JSONStructure {

        /**
         * One entry of either group; show_id is kept in the cached JSON but not read by this
         * class.
         */
        public static class BroadcastShowWrapper {
            public CFBroadcast broadcast;
            public String show_id;
        }

        public List<BroadcastShowWrapper> heroes;
        public List<BroadcastShowWrapper> tv_tipps;
    }

    /**
     * Both are null until a response or cached string has been processed, and getAllFeatures reads
     * both.
     */
    List<CFBroadcastModel> heroes;
    List<CFBroadcastModel> tipps;
    /**
     * The raw parsed response, kept because serializeForDatabase writes it out unchanged.
     */
    JSONStructure data;

    @Override
    protected List<CFBroadcastModel> handleApiResponse(ApiHttpResponse response) throws ModelException {
        JsonNode json_response = response.getContent();
        data = JSONUtils.parseJsonObject(json_response, JSONStructure.class);
        return explodeJsonData();
    }

    /**
     * Rebuilds heroes and tipps from scratch and returns their union, heroes first. Each model is
     * the same object in its group list and in the returned list.
     */
    private List<CFBroadcastModel> explodeJsonData() {
        heroes = new ArrayList<CFBroadcastModel>();
        tipps = new ArrayList<CFBroadcastModel>();

        List<CFBroadcastModel> broadcastModels = new ArrayList<CFBroadcastModel>();

        addBroadcastsToField(data.heroes, broadcastModels, heroes);
        addBroadcastsToField(data.tv_tipps, broadcastModels, tipps);

        return broadcastModels;
    }

    private void addBroadcastsToField(List<JSONStructure.BroadcastShowWrapper> showWrappers, List<CFBroadcastModel> referenceList, List<CFBroadcastModel> fieldList) {
        // Entries whose broadcast is null are skipped. For example, three heroes with one missing
        // broadcast give two hero models.
        for (JSONStructure.BroadcastShowWrapper wrapper : showWrappers) {
            if(wrapper.broadcast != null) {
                CFBroadcastModel broadcastModel = new CFBroadcastModel(wrapper.broadcast);
                referenceList.add(broadcastModel);
                fieldList.add(broadcastModel);
            }
        }
    }

    @Override
    protected String getApiPath() {
        return "api/get_broadcast_tipps";
    }

    @Override
    public int getTTL() {
        return 3600000;
    }

    public List<CFBroadcastModel> getHeroes() {
        return this.heroes;
    }

    public List<CFBroadcastModel> getTipps() {
        return this.tipps;
    }

    public List<CFBroadcastModel> getAllFeatures() {
        // A new list with heroes before tipps, so changes to the result do not touch the fields.
        List<CFBroadcastModel> result = new ArrayList<CFBroadcastModel>(this.heroes);
        result.addAll(this.tipps);
        return result;
    }

    /**
     * Returns a list of CFBroadcastShowAdapter objects that represent the shows referenced in this object
     * @return
     */
    public Promise<List<CFBroadcastShowAdapter>, Exception, Void> getShowsForAllTipps() {
        // Forwards the adapter's result to a deferred of its own, so callers get a promise typed
        // to this method.
        final Deferred<List<CFBroadcastShowAdapter>, Exception, Void> dfd = new DeferredObject<List<CFBroadcastShowAdapter>, Exception, Void>();

        List<CFBroadcastModel> all_tipps = getAllFeatures();

        CFBroadcastShowAdapter.getShowsForBroadcastModels(all_tipps).done(new DoneCallback<List<CFBroadcastShowAdapter>>() {
            @Override
            public void onDone(List<CFBroadcastShowAdapter> cfBroadcastShowAdapters) {
                dfd.resolve(cfBroadcastShowAdapters);
            }
        }).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception e) {
                dfd.reject(e);
            }
        });

        return dfd.promise();
    }

    /**
     * Returns a list of CFBroadcastChannelAdapter objects
     * @return
     */
    public Promise<List<CFBroadcastChannelAdapter>, Exception, Void> getChannelsForAllTipps() {
        final Deferred<List<CFBroadcastChannelAdapter>, Exception, Void> dfd = new DeferredObject<List<CFBroadcastChannelAdapter>, Exception, Void>();

        Class adapterClass = CFBroadcastChannelAdapter.class;
        List<CFBroadcastModel> all_tipps = getAllFeatures();

        // The Done and Fail delegations forward the adapter's outcome to dfd. The raw types here
        // bypass generic checks.
        CFBroadcastChannelAdapter.getReferencedChannels(adapterClass, all_tipps).done(new DoneDelegation(dfd)).fail(new FailDelegation(dfd));

        return dfd.promise();
    }

    @Override
    public String serializeForDatabase() {
        ObjectMapper mapper = new ObjectMapper();

        String s = "";
        try {
            // Writes the parsed response rather than the models, so the cached form matches the
            // API body.
            s = mapper.writeValueAsString(data);
        } catch (IOException e) {
        }
        return s;

    }

    @Override
    public void deserializeFromDatabase(String serialized_object) {
        data = JSONUtils.parseJsonObject(serialized_object, JSONStructure.class);
        // Only heroes and tipps are rebuilt here; the combined list returned by explodeJsonData is
        // not stored.
        explodeJsonData();
    }

}
