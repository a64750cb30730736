/*
 * Walks the in-app purchase path for live channels. It first loads the EPG channel list through
 * CacheController, then checks that getStartOrIapIntent targets LiveStreamPlayerActivity for the
 * first channel with false and for the second channel with true. The intent from the second
 * channel with false opens IAPProTvInfoActivity. Its choose button starts
 * DefaultIapDetailActivity, whose title, plan texts and total are checked. Pressing buy must end
 * in the purchase-failed dialog and leave PersistentPurchasesManager with no purchases.
 */
package de.cyreno.android.libs.common_ui.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.iab.PersistentPurchasesManager;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.wrappers.CFEpgChannels;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.livetv.activities.LiveStreamPlayerActivity;
import de.quaneza.HostedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IapScreensTest extends HostedTest {

    /**
     * A pro channel without Pro TV leads to the Pro TV info, then to the package's
     * details; the buy is cancelled by the store here, which the screen reports.
     */
    @Test
    public void proTvInfoLeadsToDetailsWhereTheBuyIsCancelled() throws Exception {
        final List<CFChannelModel> channels = new ArrayList<>();
        // The cache answers asynchronously, so the list is filled in the done callback and the
        // next line waits until it is non-empty.
        CacheController.getInstance().get(CFEpgChannels.class).done(result -> channels.addAll(result.getChannels()));
        assertTrue(settleUntil(30000, () -> !channels.isEmpty()));
        // The test relies on the list order, with index 0 as the free channel and index 1 as the
        // pro one, so the list must hold at least two channels; the wait above only guarantees
        // one.
        CFChannel free = channels.get(0).getData(), pro = channels.get(1).getData();
        assertEquals(LiveStreamPlayerActivity.class.getName(),
                LiveStreamPlayerActivity.getStartOrIapIntent(RuntimeEnvironment.getApplication(), free, false).getComponent().getClassName());
        assertEquals(LiveStreamPlayerActivity.class.getName(),
                LiveStreamPlayerActivity.getStartOrIapIntent(RuntimeEnvironment.getApplication(), pro, true).getComponent().getClassName());
        // This intent, the pro channel with false, is the one used to build the Pro TV info screen
        // below.
        Intent intent = LiveStreamPlayerActivity.getStartOrIapIntent(RuntimeEnvironment.getApplication(), pro, false);

        IAPProTvInfoActivity info = Robolectric.buildActivity(IAPProTvInfoActivity.class, intent).setup().get();
        assertTrue(info.findViewById(R.id.channel_introduction).isShown());
        info.findViewById(R.id.btn_choose).performClick();
        // The choose button starts the detail screen, and its intent is what builds
        // DefaultIapDetailActivity next.
        Intent details = shadowOf(info).getNextStartedActivity();

        final DefaultIapDetailActivity activity = Robolectric.buildActivity(DefaultIapDetailActivity.class, details).setup().visible().get();
        // The total only becomes visible once the package data has loaded, so the test waits for
        // it before reading the screen texts.
        assertTrue(settleUntil(30000, () -> activity.findViewById(R.id.price_total).isShown()));
        List<String> texts = texts(activity.getWindow().getDecorView());
        assertEquals("Pro TV", activity.getSupportActionBar().getTitle());
        // The durations 1, 6 and 12 and the total must all appear somewhere on the screen; the
        // collected texts serve as the failure message.
        assertTrue(texts.toString(), texts.containsAll(List.of("1", "6", "12", "Total: $0.99")));

        activity.findViewById(R.id.btn_buy).performClick();
        // The store's answer arrives asynchronously, so the test waits for any dialog before
        // reading its message.
        assertTrue(settleUntil(30000, () -> ShadowDialog.getLatestDialog() != null));
        assertEquals(activity.getString(R.string.iap_purchase_failed),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // A cancelled buy must leave nothing recorded in the persistent purchase store.
        assertTrue(new PersistentPurchasesManager(activity).getAllPurchases().isEmpty());
    }
}
