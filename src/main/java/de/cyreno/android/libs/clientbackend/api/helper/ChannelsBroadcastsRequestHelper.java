/*
 * Fetches broadcasts for the channel list given at construction and returns them keyed by channel
 * id. The long overload turns a target time into a window and hands it to the Date overload. That
 * overload asks CFChannelBroadcastAdapter for the whole window, converts the channel-keyed map
 * into an id-keyed one and resolves its own deferred. Adapter failures are passed on through
 * FailDelegation.
 */
package de.cyreno.android.libs.clientbackend.api.helper;

import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFChannelBroadcastAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.Interval;

/**
 * Simple Helper Class to obtain sets of broadcasts for a Channel List
 */
public class ChannelsBroadcastsRequestHelper {
    /**
     * Four hours in milliseconds (14,400,000), small enough for an int; a target of 20:00 gives a
     * window from 16:00 to 24:00.
     */
    private static final int TIMEFRAME_PREPEND = 4 * 60 * 60 * 1000;
    private static final int TIMEFRAME_APPEND  = 4 * 60 * 60 * 1000;

    private List<CFChannelModel> channelModels;

    public ChannelsBroadcastsRequestHelper(List<CFChannelModel> channels) {
        this.channelModels = channels;
    }

    public Promise<Map<String, List<CFBroadcastModel>>, Exception, Void> getBroadcasts(long target_time) {
        Date starttime = new Date(target_time - TIMEFRAME_PREPEND);
        Date endtime   = new Date(target_time + TIMEFRAME_APPEND );

        return getBroadcasts(starttime, endtime);
    }

    public Promise<Map<String, List<CFBroadcastModel>>, Exception, Void> getBroadcasts(Date starttime, Date endtime) {
        final DeferredObject<Map<String, List<CFBroadcastModel>>, Exception, Void> dfd = new DeferredObject<>();

        // Joda's Interval throws at once, outside the promise, if endtime is before starttime.
        CFChannelBroadcastAdapter.getBroadcasts(channelModels, new Interval(starttime.getTime(), endtime.getTime())).done(new DoneCallback<Map<CFChannelModel, List<CFBroadcastModel>>>() {
            @Override
            public void onDone(Map<CFChannelModel, List<CFBroadcastModel>> cfChannelModelListMap) {
                Map<String, List<CFBroadcastModel>> resolveMap = new HashMap<>();
                for (Map.Entry<CFChannelModel, List<CFBroadcastModel>> channelModelListEntry : cfChannelModelListMap.entrySet()) {
                    // Channels that share an id collapse into one entry, and the list iterated
                    // later wins.
                    resolveMap.put(channelModelListEntry.getKey().getId(), channelModelListEntry.getValue());
                }
                dfd.resolve(resolveMap);
            }
        }).fail(new FailDelegation<>(dfd));

        return dfd.promise();
    }


}
