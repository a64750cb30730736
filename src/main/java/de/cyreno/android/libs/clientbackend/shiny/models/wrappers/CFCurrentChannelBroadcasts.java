/*
 * Fetches the broadcast currently running on a set of channels and caches the result until the
 * earliest of those broadcasts ends. The request is a POST to "restapi/broadcasts/current", with
 * the wrapper's id as the channel list; that id is meant to come from makeCacheId, which joins the
 * sorted channel ids. Responses and cached strings are both parsed as a CFBroadcast.MultiWrapper,
 * indexed by channel id in channelBroadcastMap and turned into models. The map is also what gets
 * serialized and what calculateExpiry reads.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.wrappers;

import android.text.TextUtils;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiConnector;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.ModelException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.jdeferred.Promise;

public class CFCurrentChannelBroadcasts extends AbstractCFDataWrapper<CFBroadcastModel> {

    private Map<String, CFBroadcast> channelBroadcastMap;


    /**
     * Sorting makes the id independent of input order. Channels with ids "b" and "a" both give
     * "a,b", so the same set of channels maps to the same cache entry.
     */
    public static String makeCacheId(List<CFChannelModel> channelModels) {
        List<String> ids = new ArrayList<String>();

        for(CFChannelModel channelModel : channelModels) {
            ids.add(channelModel.getData().getId());
        }

        Collections.sort(ids);
        return TextUtils.join(",", ids);
    }


    @Override
    protected List<CFBroadcastModel> handleApiResponse(ApiHttpResponse response) throws ModelException {
        // A later broadcast with the same channel id replaces the earlier one in the map, while
        // the model list keeps all of them.
        this.channelBroadcastMap = new HashMap<String, CFBroadcast>();
        List<CFBroadcast> responseData = JSONUtils.parseJsonObject(response.getContent(), CFBroadcast.MultiWrapper.class).broadcasts;

        for(CFBroadcast broadcast : responseData) {
            this.channelBroadcastMap.put(broadcast.getChannel_id(), broadcast);
        }

        return AbstractCFDataModel.getModelListOfDataList(CFBroadcastModel.class, responseData);
    }

    @Override
    protected Promise<ApiHttpResponse, Exception, Void> getApiRequest() {
        // Overrides the base GET so that the channel list is sent as a POST.
        return ApiConnector.getInstance().post(getApiPath(), getApiParams());
    }

    @Override
    protected String getApiPath() {
        return "restapi/broadcasts/current";
    }
    @Override
    protected Map<String, String> getApiParams() {
        Map<String, String> params = new HashMap<String, String>();

        // With id "a,b" this sends channel_ids "[a,b]"; the ids are not quoted.
        params.put("channel_ids", "[" + getId() + "]");

        return params;
    }

    @Override
    public int getTTL() {
        return 300000;
    }

    @Override
    public String serializeForDatabase() {

        CFBroadcast.MultiWrapper wrapper = new CFBroadcast.MultiWrapper();
        // Serializes from the map, so at most one broadcast per channel is written, in the map's
        // iteration order.
        wrapper.broadcasts = new ArrayList<CFBroadcast>(channelBroadcastMap.values());

        String s = "";
        try {
            s = new ObjectMapper().writeValueAsString(wrapper);
        } catch (IOException ignored) {
        }
        return s;
    }

    @Override
    public void deserializeFromDatabase(String serialized_object) {
        List<CFBroadcast> responseData = JSONUtils.parseJsonObject(serialized_object, CFBroadcast.MultiWrapper.class).broadcasts;

        this.channelBroadcastMap = new HashMap<String, CFBroadcast>();
        for(CFBroadcast broadcast : responseData) {
            this.channelBroadcastMap.put(broadcast.getChannel_id(), broadcast);
        }

        this.model_reference_list = AbstractCFDataModel.getModelListOfDataList(CFBroadcastModel.class, responseData);
    }

    @Override
    protected long calculateExpiry() {
        // With no broadcasts loaded, falls back to the base expiry.
        if (channelBroadcastMap == null || channelBroadcastMap.isEmpty()) {
            return super.getExpiry();
        }

        // The earliest end time across all channels wins. Broadcasts ending at 100 and 50 give an
        // expiry of 50, so the entry lapses as soon as any channel's current show ends.
        long expiry = Long.MAX_VALUE;

        for (CFBroadcast broadcast : channelBroadcastMap.values()) {
            expiry = Math.min(expiry, broadcast.getEndtime().getTime());
        }

        return expiry;
    }

    public Map<String, CFBroadcast> getChannelBroadcastMap() {
        // Returns the live map, not a copy.
        return channelBroadcastMap;
    }
}
