/*
 * Checks the local store of guide data. Fetching two one-hour windows of a channel through
 * CFChannelBroadcastAdapter should leave their broadcasts and a single span row in the database,
 * and DBChannelBroadcastsLoader should then read them back without gaps. The test then moves that
 * span's lastUpdated back 61 minutes. It expects the loader to report the whole window as a gap
 * and the adapter to fetch it again. titles collects the titles for one channel and window,
 * waiting until some arrive.
 */
package de.cyreno.android.libs.clientbackend.shiny.database;

import com.activeandroid.query.Select;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.database.models.DBBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.database.stream.StreamIntervalData;
import de.cyreno.android.libs.clientbackend.shiny.database.stream.impl.DBChannelBroadcastsIntervalModel;
import de.cyreno.android.libs.clientbackend.shiny.database.stream.impl.DBChannelBroadcastsLoader;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFChannelBroadcastAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.wrappers.CFEpgChannels;
import de.quaneza.HostedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EpgDatabaseTest extends HostedTest {

    private static List<String> titles(Interval interval, CFChannelModel channel) throws Exception {
        final List<String> titles = new ArrayList<>();
        // The adapter answers with a map per channel; only the requested channel's list is read.
        CFChannelBroadcastAdapter.getBroadcasts(List.of(channel), interval).done((Map<CFChannelModel, List<CFBroadcastModel>> result) -> {
            for (CFBroadcastModel b : result.get(channel)) titles.add(b.getData().getTitle());
        });
        // Waits until at least one title has arrived, so an empty answer times out instead of
        // passing.
        assertTrue(settleUntil(30000, () -> !titles.isEmpty()));
        return titles;
    }

    /** Fetched guide spans are stored with their broadcasts, adjacent spans merge, a span older than an hour is fetched again. */
    @Test
    public void broadcastsAreKeptMergedAndExpire() throws Exception {
        final List<CFChannelModel> channels = new ArrayList<>();
        // The channel list comes through the cache controller, and the test uses its first
        // channel.
        CacheController.getInstance().get(CFEpgChannels.class).done(result -> channels.addAll(result.getChannels()));
        assertTrue(settleUntil(30000, () -> !channels.isEmpty()));
        CFChannelModel one = channels.get(0);
        // Every window is measured from the current day's local midnight.
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        // 10:00–11:00 and 13:00–14:00 are fetched separately, one broadcast each.
        assertEquals(List.of("Planet Stories"), titles(new Interval(today.plusHours(10), today.plusHours(11)), one));
        assertEquals(List.of("City Kitchen"), titles(new Interval(today.plusHours(13), today.plusHours(14)), one));

        final DBChannelBroadcastsLoader loader = new DBChannelBroadcastsLoader(one);
        final Interval both = new Interval(today.plusHours(10), today.plusHours(14));
        // Polls until the loader can read the whole 10:00–14:00 window with no gaps left.
        assertTrue(settleUntil(30000, () -> loader.getIntervalData(both).getGaps().isEmpty()));
        StreamIntervalData<DBBroadcastModel> stored = loader.getIntervalData(both);
        List<String> storedTitles = new ArrayList<>();
        for (DBBroadcastModel b : stored.getData()) storedTitles.add(b.getDataModel(CFBroadcastModel.class).getData().getTitle());
        assertTrue(storedTitles.toString(), storedTitles.containsAll(List.of("Planet Stories", "City Kitchen")));
        // Exactly one span row for channel id 1 shows that the fetched windows were stored as one
        // merged span.
        List<DBChannelBroadcastsIntervalModel> spans = new Select().from(DBChannelBroadcastsIntervalModel.class).where("ChannelId = ?", "1").execute();
        assertEquals(1, spans.size());
        // A window inside the stored span reads just the broadcast that runs in it, once.
        List<DBBroadcastModel> inside = loader.getIntervalData(new Interval(today.plusHours(10), today.plusHours(11))).getData();
        assertEquals(1, inside.size());

        // Moves the span's last update back 61 minutes, one minute past the hour after which a
        // span counts as expired, and save writes the change back.
        spans.get(0).lastUpdated -= 61 * 60 * 1000;
        spans.get(0).save();
        // The expired span comes back as a single gap equal to the requested window.
        assertEquals(List.of(both), loader.getIntervalData(both).getGaps());
        // Asking again fetches the window anew and yields the same broadcast.
        assertEquals(List.of("City Kitchen"), titles(new Interval(today.plusHours(13), today.plusHours(14)), one));
    }
}
