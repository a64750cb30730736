/*
 * Tests the programme guide EpgMainActivity and the channel guide it opens, on a screen size fixed
 * by @Config. open binds LiveStreamDataService, builds the guide and waits until four channel rows
 * each hold a BroadcastViewPager with a current broadcast; the service and controller fields it
 * sets are what leave tears down after each test. Checks compare the pagers' current broadcasts
 * with a time built by todayAt and follow buttons to the upgrade screen, the channel guide and a
 * show page through the intents the shadow activity records.
 */
package de.cyreno.android.libs.common_ui.ui_epg.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamDataService;
import de.cyreno.android.libs.common_ui.ui.activities.DefaultIapOverviewActivity;
import de.cyreno.android.libs.common_ui.ui_epg.ui.EpgDayPickerView;
import de.cyreno.android.libs.common_ui.ui_epg.ui.broadcast_slider.BroadcastViewPager;
import de.quaneza.HostedTest;
import de.quaneza.ui.activities.VSTvShowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * pagers only finds rows the ListView has laid out as children, so this screen size sets how many
 * rows can be found.
 */
@Config(qualifiers = "w360dp-h900dp")
public class EpgMainActivityTest extends HostedTest {

    private LiveStreamDataService service;
    private ActivityController<EpgMainActivity> controller;

    private EpgMainActivity open() throws Exception {
        // Kept in a field so leave can destroy the service after the guide.
        service = bindOwnService(LiveStreamDataService.class);
        controller = Robolectric.buildActivity(EpgMainActivity.class).setup().visible();
        final EpgMainActivity activity = controller.get();
        // Waits up to 60000 ms for four rows and a current broadcast on the fourth.
        assertTrue(settleUntil(60000, () -> pagers(activity).size() == 4 && pagers(activity).get(3).getCurrentBroadcast() != null));
        return activity;
    }

    /** The guide's receivers live in the process-wide local broadcasts, so each guide and its service are left before the next test. */
    @After
    public void leave() {
        // The guide goes through pause, stop and destroy before the service's onDestroy, activity
        // first and service second.
        controller.pause().stop().destroy();
        service.onDestroy();
    }

    private static List<BroadcastViewPager> pagers(EpgMainActivity activity) {
        List<BroadcastViewPager> pagers = new ArrayList<>();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a broadcast_items_pager are skipped; only rows currently laid out are
            // seen, not the whole adapter.
            BroadcastViewPager pager = (BroadcastViewPager) list.getChildAt(i).findViewById(R.id.broadcast_items_pager);
            if (pager != null) pagers.add(pager);
        }
        return pagers;
    }

    /**
     * The day is moved first and the clock set after, in the default time zone; todayAt(20, 15, 1)
     * gives the next day at 20:15:00.000, rolling into the next month when needed.
     */
    private static long todayAt(int hour, int minute, int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static void assertAllAt(final EpgMainActivity activity, final long time) throws Exception {
        // Passes only when every found pager has a current broadcast running at time; a pager with
        // none fails, while an empty list passes at once. The failure message is the date plus
        // what each pager shows.
        assertTrue(new java.util.Date(time) + " " + shown(activity), settleUntil(30000, () -> {
            for (BroadcastViewPager pager : pagers(activity)) {
                if (pager.getCurrentBroadcast() == null || !pager.getCurrentBroadcast().getData().runsDuringTime(time)) return false;
            }
            return true;
        }));
    }

    /** What each pager shows, for a failed check. */
    private static String shown(EpgMainActivity activity) {
        StringBuilder shown = new StringBuilder();
        for (BroadcastViewPager pager : pagers(activity)) {
            // A pager without a current broadcast is written as null instead of throwing.
            CFBroadcast b = pager.getCurrentBroadcast() == null ? null : pager.getCurrentBroadcast().getData();
            shown.append(pager.getChannelId()).append(": ").append(b == null ? null : b.getStarttime() + " - " + b.getEndtime()).append("; ");
        }
        return shown.toString();
    }

    /** The chosen channels at now; 20:15 shows the evening with its tips; "now" comes back. */
    @Test
    public void guideShowsNowAndPrimeTimeWithTips() throws Exception {
        EpgMainActivity activity = open();
        assertAllAt(activity, System.currentTimeMillis());
        List<String> channels = new ArrayList<>();
        for (BroadcastViewPager pager : pagers(activity)) channels.add(pager.getChannelId());
        // The found pagers must hold channels 1 to 4 in list order.
        assertEquals(List.of("1", "2", "3", "4"), channels);

        activity.findViewById(R.id.epg_prime_time).performClick();
        assertAllAt(activity, todayAt(20, 15, 0));
        assertTrue(texts(activity.findViewById(R.id.epg_controls)).contains(activity.getString(R.string.date_today) + ", 20:15"));
        for (BroadcastViewPager pager : pagers(activity)) {
            boolean tipShown = false;
            // Looks through each pager's laid-out pages for one whose time starts with 20:15; if
            // several match the last decides, and if none matches the tip counts as not shown.
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (((TextView) page.findViewById(R.id.broadcastTime)).getText().toString().startsWith("20:15")) {
                    tipShown = page.findViewById(R.id.isTvTipp).getVisibility() == View.VISIBLE;
                }
            }
            assertTrue("tip on " + pager.getChannelId(), tipShown);
        }

        activity.findViewById(R.id.epg_now_button).performClick();
        assertAllAt(activity, System.currentTimeMillis());
    }

    /** The day picker: tomorrow opens at 20:15; a day in the second week asks for the upgrade. */
    @Test
    public void dayPickerShowsTomorrowAndLocksSecondWeek() throws Exception {
        EpgMainActivity activity = open();
        // The day items are the children of the picker's first child.
        ViewGroup days = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.dayPicker)).getChildAt(0);
        EpgDayPickerView.DayPickerItem tomorrow = null, locked = null;
        for (int i = 0; i < days.getChildCount(); i++) {
            EpgDayPickerView.DayPickerItem day = (EpgDayPickerView.DayPickerItem) days.getChildAt(i);
            if (day.getDayIndex() == 1) tomorrow = day;
            // If no item has index 1 or 8, the variable stays null and its click below throws.
            if (day.getDayIndex() == 8) locked = day;
        }
        tomorrow.performClick();
        assertAllAt(activity, todayAt(20, 15, 1));

        locked.performClick();
        // The locked day opens an AlertDialog instead of moving the guide; its positive button
        // starts the upgrade screen after a short settle.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        Intent iap = shadowOf(activity).getNextStartedActivity();
        assertEquals(DefaultIapOverviewActivity.class.getName(),
                iap.resolveActivity(activity.getPackageManager()).getClassName());
        // Built from the recorded intent to check the upgrade screen shows its pro offer.
        final DefaultIapOverviewActivity overview = Robolectric.buildActivity(DefaultIapOverviewActivity.class, iap).setup().visible().get();
        assertTrue(settleUntil(30000, () -> texts(overview.getWindow().getDecorView()).contains(overview.getString(R.string.iap_pro_one_title))));
    }

    /**
     * A channel's logo opens its own guide with what runs now, what comes next and the ad-free offer;
     * after both are left, the next guide still opens a tapped broadcast's show page.
     */
    @Test
    public void channelLogoOpensChannelGuide() throws Exception {
        EpgMainActivity activity = open();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        list.getChildAt(0).findViewById(R.id.btn_channel).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EpgChannelActivity.class.getName(), intent.getComponent().getClassName());
        // The channel travels as a Parcelable extra, and the first row's channel has id 1.
        assertEquals("1", ((CFChannel) intent.getParcelableExtra("EpgChannelExtra")).getId());

        ActivityController<EpgChannelActivity> channelController = Robolectric.buildActivity(EpgChannelActivity.class, intent).setup().visible();
        final EpgChannelActivity channel = channelController.get();
        final ListView upcoming = (ListView) channel.findViewById(android.R.id.list);
        // Waits until the list has more than one entry and the purchase feature shows.
        assertTrue(settleUntil(30000, () -> upcoming.getCount() > 1 && channel.findViewById(R.id.pur_feature).isShown()));
        assertEquals("Channel One", channel.getSupportActionBar().getTitle());
        View now = channel.findViewById(R.id.broadcastNowCell);
        assertTrue(now.isShown());
        long previous = System.currentTimeMillis();
        // Rows after the headers must start strictly later than now and than the row before, so
        // each start time in the list rises.
        for (int i = upcoming.getHeaderViewsCount(); i < upcoming.getCount(); i++) {
            CFBroadcast next = ((de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel) upcoming.getItemAtPosition(i)).getData();
            assertTrue(next.getStarttime().getTime() > previous);
            previous = next.getStarttime().getTime();
        }

        channel.findViewById(R.id.btnPur).performClick();
        Intent iap = shadowOf(channel).getNextStartedActivity();
        assertEquals(DefaultIapOverviewActivity.class.getName(),
                iap.resolveActivity(channel.getPackageManager()).getClassName());

        // The channel guide and the first guide are torn down by hand before a second open; @After
        // then calls leave again for the service and controller that open sets.
        channelController.pause().stop().destroy();
        leave();
        EpgMainActivity again = open();
        // Tapping the first page of the first pager must start an intent resolving to the show
        // screen.
        pagers(again).get(0).getChildAt(0).performClick();
        settle(300);
        Intent show = shadowOf(again).getNextStartedActivity();
        assertEquals(VSTvShowActivity.class.getName(), show.resolveActivity(again.getPackageManager()).getClassName());
    }
}
