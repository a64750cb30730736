/*
 * Caches a channel's broadcasts by time range by plugging two channel-bound query adapters into
 * AbstractStreamGroup. One adapter reads and writes the interval rows that record which ranges
 * were stored, and the other reads the broadcast rows inside a range. Callers hand freshly fetched
 * broadcasts for a gap to saveRequestData, which converts them to database rows and leaves storage
 * to the inherited saveIntervalData. Both adapters hold the channel model given to the
 * constructor.
 */
package de.cyreno.android.libs.clientbackend.shiny.database.stream.impl;

import com.activeandroid.query.Select;

import de.cyreno.android.libs.clientbackend.shiny.database.models.DBBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.database.stream.AbstractStreamGroup;
import de.cyreno.android.libs.clientbackend.shiny.database.stream.ChildModelAdapter;
import de.cyreno.android.libs.clientbackend.shiny.database.stream.GroupModelAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Interval;

public class DBChannelBroadcastsLoader extends
        AbstractStreamGroup<DBChannelBroadcastsIntervalModel, DBBroadcastModel> {

    public DBChannelBroadcastsLoader(final CFChannelModel channelModel) {
        super(new ChannelBroadcastsIntervalAdapter(channelModel), new BroadcastAdapter(channelModel));
    }

    /**
     * Each API model becomes one DBBroadcastModel, kept in input order. An empty list still passes
     * the gap on to saveIntervalData, with no rows to store.
     */
    public void saveRequestData(final Interval gap, final List<CFBroadcastModel> broadcastModels) {
        final List<DBBroadcastModel> dbBroadcastModels = new ArrayList<>();
        for (final CFBroadcastModel broadcastModel : broadcastModels) {
            dbBroadcastModels.add(new DBBroadcastModel(broadcastModel));
        }
        saveIntervalData(gap, dbBroadcastModels);
    }

    private static class ChannelBroadcastsIntervalAdapter implements GroupModelAdapter<DBChannelBroadcastsIntervalModel> {

        /**
         * The doubled %% survives the first String.format as a single %, so filling in a column
         * name yields, for example, "LeftEdge BETWEEN %1$d AND %2$d". A second format then fills
         * its two positional slots with the query interval's start and end millis.
         */
        private final static String BETWEEN_FORMAT = "%s BETWEEN %%1$d AND %%2$d";
        private final static String COVER_FORMAT = "%s <= %%1$d AND %s >= %%2$d";
        private final static String QUERY_WHERE_FORMAT = "%s AND (%s)";
        /**
         * Matches a stored interval whose left edge or right edge lies inside the query range, or
         * which spans all of it, and BETWEEN is inclusive. For a query of 100 to 200, stored
         * ranges 50–150, 150–250, 0–300 and 200–300 match, but 250–300 does not.
         */
        private final static String INTERVAL_WHERE_FORMAT = String.format("(%s) OR (%s) OR (%s)",
                String.format(BETWEEN_FORMAT, "LeftEdge"),
                String.format(BETWEEN_FORMAT, "RightEdge"),
                String.format(COVER_FORMAT, "LeftEdge", "RightEdge"));

        private CFChannelModel channelModel;

        public ChannelBroadcastsIntervalAdapter(CFChannelModel channelModel) {
            this.channelModel = channelModel;
        }

        @Override
        public List<DBChannelBroadcastsIntervalModel> getGroupModels(Interval interval) {
            final long left = interval.getStartMillis();
            final long right = interval.getEndMillis();

            // The millis are written into the SQL as numbers, while the channel id is bound to the
            // ? placeholder. Results come back sorted by LeftEdge in ascending order.
            return new Select().from(DBChannelBroadcastsIntervalModel.class).where(
                    String.format(QUERY_WHERE_FORMAT,
                            String.format("%s = ?", DBChannelBroadcastsIntervalModel.COL_CHANNEL_ID),
                            String.format(INTERVAL_WHERE_FORMAT, left, right)
                    ), String.valueOf(channelModel.getId())).orderBy("LeftEdge").execute();
        }

        @Override
        public void saveInterval(Interval interval) {
            new DBChannelBroadcastsIntervalModel(channelModel, interval).save();
        }
    }

    private static class BroadcastAdapter implements ChildModelAdapter<DBBroadcastModel> {

        private final static String BETWEEN_FORMAT = "%s BETWEEN %%1$d AND %%2$d";
        private final static String COVER_FORMAT = "%s <= %%1$d AND %s >= %%2$d";
        private final static String QUERY_WHERE_FORMAT = "%s AND (%s)";
        /**
         * Uses the same three overlap clauses as the interval adapter, applied to a broadcast's
         * StartTime and EndTime columns.
         */
        private final static String INTERVAL_WHERE_FORMAT = String.format("(%s) OR (%s) OR (%s)",
                String.format(BETWEEN_FORMAT, "StartTime"),
                String.format(BETWEEN_FORMAT, "EndTime"),
                String.format(COVER_FORMAT, "StartTime", "EndTime"));

        private CFChannelModel channelModel;

        private BroadcastAdapter(CFChannelModel channelModel) {
            this.channelModel = channelModel;
        }

        @Override
        public List<DBBroadcastModel> getChildModels(Interval interval) {
            // Filters on the literal ChannelId column. Unlike getGroupModels, it requests no
            // ordering.
            return new Select().from(DBBroadcastModel.class).where(
                    String.format(QUERY_WHERE_FORMAT,
                            String.format("%s = ?", "ChannelId"),
                            String.format(INTERVAL_WHERE_FORMAT, interval.getStartMillis(), interval.getEndMillis())
                    ), String.valueOf(channelModel.getId())).execute();
        }
    }
}
