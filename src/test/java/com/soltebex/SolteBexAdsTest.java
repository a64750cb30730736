/*
 * Two Robolectric tests run against a plain Activity host. The first checks that a banner ad
 * reports a load failure to its listener and adds no views, and that showing a native ad starts no
 * activity. The second records one analytics event and checks that it stays queued until
 * SolteBexFactory.initialize has run, after which an upload empties the queue.
 */
package com.soltebex;

import android.app.Activity;

import com.soltebex.sdk.listener.MNGHimonoAdListener;
import com.soltebex.sdk.nativead.MNGDisplayableNativeAd;
import com.soltebex.sdk.nativead.MNGHimonoAd;
import com.soltebex.sdk.nativead.MNGSushiAd;
import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.util.MNGEvent;
import com.soltebex.util.MNGEventAnalyticsManager;
import com.soltebex.util.MNGStack;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import de.quaneza.HostedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad SDK's native formats on an ad server that has no ads, and its event upload. */
public class SolteBexAdsTest extends HostedTest {

    @Test
    public void theFormatsGoWithoutAnAd() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // Collects listener calls; a successful load adds "loaded", so the first entry must be the
        // ad itself for the test to pass.
        final List<Object> failed = new ArrayList<Object>();
        MNGHimonoAd himono = new MNGHimonoAd(host, new MNGAdSize(-1, 50));
        himono.setHimonoListener(new MNGHimonoAdListener() {
            public void himonoBannerViewDidLoadAd(MNGHimonoAd ad) {
                failed.add("loaded");
            }

            public void himonoBannerViewDidRecordClick(MNGHimonoAd ad) {
            }

            public void himonoBannerViewDidFailToLoadAd(MNGHimonoAd ad, Exception ex) {
                failed.add(ad);
            }
        });
        himono.loadAd("placement-1");
        // The assertion passes only if settleUntil reports a listener call within its 5000 limit.
        assertTrue(settleUntil(5000, () -> !failed.isEmpty()));
        assertSame(himono, failed.get(0));
        assertFalse(himono.isLoaded());
        // A failed load must leave the banner without child views.
        assertEquals(0, himono.getChildCount());

        MNGSushiAd sushi = new MNGSushiAd(host, new MNGDisplayableNativeAd(host, "placement-2"));
        sushi.showAd();
        assertNull(shadowOf(host).getNextStartedActivity());
        sushi.destroy();
    }

    @Test
    public void eventsStayUntilTheEventServerTakesThem() throws Exception {
        final Activity host = Robolectric.setupActivity(Activity.class);
        final MNGEventAnalyticsManager events = MNGEventAnalyticsManager.getInstance();
        // A started and ended stack supplies the JSON of the event below.
        MNGStack attempt = new MNGStack("mng", "1");
        attempt.onStart();
        attempt.onEnd("0");
        events.printEvent(new MNGEvent(attempt.getJson()), host);
        assertTrue(settleUntil(5000, () -> events.getTrackingLength(host) == 1));

        events.sendAdEventsFromThread(host);
        // Without initialization the upload takes nothing, so the queue still holds the one event.
        settle(1000);
        assertEquals(1, events.getTrackingLength(host));

        SolteBexFactory.initialize(host, "quaneza-app");
        events.sendAdEventsFromThread(host);
        // After initialize, the same upload call drains the queue.
        assertTrue(settleUntil(5000, () -> events.getTrackingLength(host) == 0));
    }
}
