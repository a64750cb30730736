/*
 * ActiveAndroid table row recording a time interval for which one channel's broadcasts were
 * stored. It adds an indexed channel id column to the inherited interval columns and supplies a
 * one-hour lifetime through getTTL.
 */
package de.cyreno.android.libs.clientbackend.shiny.database.stream.impl;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import de.cyreno.android.libs.clientbackend.shiny.database.stream.AbstractDBIntervalModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;

import org.joda.time.Interval;

@Table(name = "ChannelBroadcastsInterval")
public class DBChannelBroadcastsIntervalModel extends AbstractDBIntervalModel {

    public static final String COL_CHANNEL_ID = "ChannelId";

    /**
     * 60 * 60 * 1000 = 3,600,000 milliseconds, which is one hour.
     */
    private static final long TTL = 60 * 60 * 1000L;

    @Column(name = COL_CHANNEL_ID, index = true)
    public String channelId;

    public DBChannelBroadcastsIntervalModel() {
        super();
    }

    public DBChannelBroadcastsIntervalModel(CFChannelModel channelModel, Interval interval) {
        super(interval);
        this.channelId = channelModel.getId();
    }

    @Override
    protected long getTTL() {
        return TTL;
    }
}
