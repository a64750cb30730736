/*
 * Robolectric tests of the favourites' notification settings screen, reached as a user does from
 * the home's options menu. openNotifications stores the favourites in preferences, starts the
 * home, waits for its content and the push registration, then builds the screen from the intent
 * the menu click started, and waits until the screen's data fragment has finished loading and its
 * list has rows. pushSwitch finds a publisher's switch by row text, subscriptionsAtBackend asks
 * the API host which publishers this device's token is subscribed to, and favourites reads the
 * stored order. Each test clicks switches and then polls both the backend and the shown "left"
 * count until they agree. The helpers are static so the upgraded test can reuse them.
 */
package de.quaneza.ui.activities;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import de.cyreno.android.libs.clientbackend.push.PushManager;
import de.cyreno.android.libs.common_ui.ui.activities.DefaultIapOverviewActivity;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragment;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragmentDelegate;
import de.quaneza.HostedTest;
import de.quaneza.R;
import de.quaneza.backend.manager.VSPreferencesManager;
import de.quaneza.ui.fragments.VSNotificationsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The favourites' notification settings, opened from the options menu of the home.
 */
public class VSNotificationsActivityTest extends HostedTest {

    /** Marks the favourites, opens the home and picks "Notifications" from its options menu. */
    static VSNotificationsActivity openNotifications(String... favourites) throws Exception {
        // The favourites are written before the home is built, so the home and the notifications
        // screen both read them on their first load.
        VSPreferencesManager preferences = new VSPreferencesManager(RuntimeEnvironment.getApplication());
        for (String id : favourites) preferences.setPublisherFavorit(id);
        final VSStartActivity home = Robolectric.buildActivity(VSStartActivity.class).setup().visible().get();
        // "Highlights" appearing anywhere in the home's view tree is taken as the sign that the
        // home has loaded; the wait lasts up to 20 s.
        assertTrue(settleUntil(20000, () -> texts(home.getWindow().getDecorView()).contains("Highlights")));
        // The registration is awaited first because subscriptionsAtBackend queries by
        // PushManager's registration id, and the switches subscribe under that same id.
        awaitPushRegistration();
        home.onOptionsItemSelected(shadowOf(home).getOptionsMenu().findItem(R.id.menu_notifications));
        // The menu click only records the intent in the shadow. The screen is then built from that
        // very intent, so it gets whatever extras the home put in.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VSNotificationsActivity.class.getName(), intent.getComponent().getClassName());
        final VSNotificationsActivity screen = Robolectric.buildActivity(VSNotificationsActivity.class, intent).setup().visible().get();
        // The screen loads again on resume when its first load is already done (its data lives no time),
        // and that load's fill brings new rows: a user's tap comes after it.
        Field delegate = DataFragment.class.getDeclaredField("dataFragmentDelegate");
        // The field is read by reflection because DataFragment offers no accessor for its
        // delegate.
        delegate.setAccessible(true);
        assertTrue(settleUntil(20000, () -> !((DataFragmentDelegate) delegate.get(fragment(screen))).isLoadingData()));
        // More than one child means the list shows at least one publisher row besides the first
        // view, which is the limit header.
        assertTrue(settleUntil(20000, () -> list(screen).getAdapter() != null && list(screen).getChildCount() > 1));
        return screen;
    }

    private static VSNotificationsFragment fragment(VSNotificationsActivity screen) {
        // Assumes the notifications fragment is the first fragment in the manager; if another
        // fragment came first, this cast would throw.
        return (VSNotificationsFragment) screen.getSupportFragmentManager().getFragments().get(0);
    }

    private static DragSortListView list(VSNotificationsActivity screen) {
        return (DragSortListView) screen.findViewById(R.id.list_drag);
    }

    /** The push switch of the publisher's row (rows below the limit header). */
    static SwitchCompat pushSwitch(VSNotificationsActivity screen, String publisherName) {
        ListView list = list(screen);
        // The list only creates child views for rows inside its bounds. A 4000 px tall layout
        // makes every favourite's row a child, so the loop can reach rows below the normal screen
        // height.
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The row is matched on any text it contains, so a publisher name must not also appear
            // in another row.
            if (texts(row).contains(publisherName)) return (SwitchCompat) row.findViewById(R.id.sw_notification);
        }
        // A missing row fails the test and names the publisher, instead of returning null to the
        // caller.
        throw new AssertionError("no row for " + publisherName);
    }

    /** The publishers the backend stand-in sends this device's pushes to, e.g. "101,102". */
    static String subscriptionsAtBackend() throws Exception {
        List<String> ids = new ArrayList<String>();
        // The request goes to the app's api_host string plus the subscriptions path, with the
        // device token as the query parameter.
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.api_host)
                + "api/notifications/push/subscriptions?token=" + PushManager.getInstance().getRegistrationId());
        for (JsonNode subscription : new ObjectMapper().readTree(url).get("subscriptions")) {
            ids.add(subscription.get("target_id").asText());
        }
        // The ids keep the order the backend returns them in. With no subscriptions the join gives
        // "", which the removal test checks with isEmpty.
        return String.join(",", ids);
    }

    private static List<String> favourites() {
        return new VSPreferencesManager(RuntimeEnvironment.getApplication()).getFavoritPublishers();
    }

    /** Switch a publisher's pushes on, reorder the favourites, remove one (its pushes end too). */
    @Test
    public void switchReorderAndRemoveFavourites() throws Exception {
        // Three favourites, none with pushes yet, so the screen starts at three subscriptions
        // left.
        final VSNotificationsActivity screen = openNotifications("101", "102", "103");
        assertNull("no menu entry for the screen shown", shadowOf(screen).getOptionsMenu().findItem(R.id.menu_notifications));
        SwitchCompat harbor = pushSwitch(screen, "Harbor Lights Music");
        assertFalse(harbor.isChecked());
        harbor.performClick();
        // One subscription out of the three allowed leaves 2, so the header text and the backend's
        // "101" must both show before the wait ends.
        assertTrue(settleUntil(10000, () -> subscriptionsAtBackend().equals("101")
                && texts(screen.getWindow().getDecorView()).contains("You have 2 notification subscriptions left.")));

        // moveItem(0, 2) takes the first favourite to the last place: [101, 102, 103] becomes
        // [102, 103, 101], and the stored order must follow.
        list(screen).moveItem(0, 2);
        assertEquals(List.of("102", "103", "101"), favourites());

        // DragSortListView ends its remove animation on a clock that doesn't run here; the listener it calls then
        fragment(screen).remove(2);
        assertEquals(List.of("102", "103"), favourites());
        assertTrue(settleUntil(10000, () -> subscriptionsAtBackend().isEmpty()
                && texts(screen.getWindow().getDecorView()).contains("You have 3 notification subscriptions left.")));
    }

    /** Past the limit a switch stays off; the limit header leads to the upgrades. */
    @Test
    public void limitStopsTheFourthSubscriptionAndLeadsToTheUpgrades() throws Exception {
        // Four favourites, one more than the limit of three, so the fourth switch is the one that
        // gets refused.
        final VSNotificationsActivity screen = openNotifications("101", "102", "103", "104");
        for (String name : new String[]{"Harbor Lights Music", "Pixel Plains", "Laugh Track Lab"}) {
            pushSwitch(screen, name).performClick();
            // The pause between clicks lets each click be handled before the next one.
            settle(300);
        }
        // The expected string relies on the backend listing ids in the order 101, 102, 103.
        assertTrue(settleUntil(10000, () -> subscriptionsAtBackend().equals("101,102,103")));
        SwitchCompat fourth = pushSwitch(screen, "Morning Wire");
        fourth.performClick();
        // One second is allowed for any request the fourth click might start. After that, the
        // switch must be off again and the backend must be unchanged.
        settle(1000);
        assertFalse(fourth.isChecked());
        assertEquals("101,102,103", subscriptionsAtBackend());
        List<String> texts = texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("You have 0 notification subscriptions left.",
                "Without an upgrade you get notifications from up to 3 channels.")));

        // The button in the limit header must start the in-app purchase overview.
        screen.findViewById(R.id.btn_goto_upgrades).performClick();
        assertEquals(DefaultIapOverviewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
