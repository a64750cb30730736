/*
 * Single-channel form of ChannelsBroadcastsCall: the one channel is wrapped in a one-element list,
 * so channel_ids carries just its id.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;

import java.util.Arrays;

import org.joda.time.Interval;

public class ChannelBroadcastsCall extends ChannelsBroadcastsCall {

    public ChannelBroadcastsCall(CFChannelModel channelModel, Interval interval){
        super(Arrays.asList(channelModel), interval);
    }

}
