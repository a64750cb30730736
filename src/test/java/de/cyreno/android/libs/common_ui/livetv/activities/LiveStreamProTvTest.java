package de.cyreno.android.libs.common_ui.livetv.activities;

import org.junit.Test;

import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.iab.PersistentPurchasesManager;
import de.cyreno.android.libs.clientbackend.iab.shiny.data.IapPurchase;
import de.cyreno.android.libs.clientbackend.shiny.helper.data.FeatureMatrixManager;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamDataService;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamEvents;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamState;
import de.quaneza.HostedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Pro TV bought (a purchase kept by code among the tests), in a process of its own: the backend keeps it for this device. */
public class LiveStreamProTvTest extends HostedTest {

    /** The pro channel plays without asking for the agreement and keeps one session at the backend until the screen is left. */
    @Test
    public void proChannelKeepsSessionWhilePlaying() throws Exception {
        new PersistentPurchasesManager(RuntimeEnvironment.getApplication()).savePurchase(JSONUtils.parseJsonObject(
                "{\"orderId\":\"GPA.tv-1\",\"productId\":\"pro_tv_1m\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseToken\":\"tv-1\"}",
                IapPurchase.class));
        final boolean[] pro = new boolean[1];
        assertTrue(settleUntil(30000, () -> {
            FeatureMatrixManager.getFeatureMatrix(RuntimeEnvironment.getApplication()).done(m -> pro[0] = m.getData().isLivetvpro_enabled());
            return pro[0];
        }));

        LiveStreamDataService service = bindOwnService(LiveStreamDataService.class);
        ActivityController<LiveStreamPlayerActivity> controller = Robolectric.buildActivity(LiveStreamPlayerActivity.class,
                LiveStreamPlayerActivity.getStartIntent(RuntimeEnvironment.getApplication(), "2")).setup();
        assertTrue(settleUntil(60000, LiveStreamPlayerActivityTest::playing));
        assertTrue(settleUntil(30000, () -> BackendServer.liveTvSessions().size() == 1));
        Set<String> session = BackendServer.liveTvSessions().keySet();

        // the stream stalls and plays on: the session stays the same
        LiveStreamEvents.EVENT_BUS.postSticky(new LiveStreamEvents.StreamStateChangeEvent(LiveStreamState.BUFFERING));
        LiveStreamEvents.EVENT_BUS.postSticky(new LiveStreamEvents.StreamStateChangeEvent(LiveStreamState.PLAYING));
        settle(3000);
        assertEquals(session, BackendServer.liveTvSessions().keySet());

        controller.pause().stop().destroy();
        assertTrue(settleUntil(30000, () -> BackendServer.liveTvSessions().isEmpty()));
        service.onDestroy();
    }
}
