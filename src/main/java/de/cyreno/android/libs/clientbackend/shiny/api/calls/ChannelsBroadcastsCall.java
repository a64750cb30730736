/*
 * Requests broadcasts from api/epg_broadcasts for several channels over a time interval. The
 * channel ids are joined into one comma-separated value, and the same map is handed with the
 * interval to ApiParamHelper.intervalToApiTime.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import android.text.TextUtils;

import de.cyreno.android.libs.clientbackend.shiny.helper.api.ApiParamHelper;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.Interval;

public class ChannelsBroadcastsCall extends AbstractApiCall {

    private List<CFChannelModel> channelModels;
    private Interval interval;

    public ChannelsBroadcastsCall(List<CFChannelModel> channelModels, Interval interval) {
        this.channelModels = channelModels;
        this.interval = interval;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Channels with ids "a" and "b" give channel_ids="a,b", and an empty list gives an empty
        // string.
        params.put("channel_ids", TextUtils.join(",", getChannelIds())) ;
        ApiParamHelper.intervalToApiTime(params, interval);
        return params;
    }

    /**
     * Keeps the order of channelModels and is protected so subclasses can reuse it.
     */
    protected List<String> getChannelIds() {
        List<String> ids = new ArrayList<String>();
        for (CFChannelModel channelModel : channelModels) {
            ids.add(channelModel.getId());
        }
        return ids;
    }

    @Override
    protected String getPath() {
        return "api/epg_broadcasts";
    }
}
