/*
 * Checks that a stored purchase lifts the three-subscription limit. It opens the screen with four
 * favourites using the static helpers of VSNotificationsActivityTest, switches all four on, and
 * checks that the backend lists all four and that the limit header is hidden.
 */
package de.quaneza.ui.activities;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import de.cyreno.android.libs.clientbackend.iab.PersistentPurchasesManager;
import de.quaneza.HostedTest;
import de.quaneza.R;

import static de.quaneza.ui.activities.VSNotificationsActivityTest.openNotifications;
import static de.quaneza.ui.activities.VSNotificationsActivityTest.pushSwitch;
import static de.quaneza.ui.activities.VSNotificationsActivityTest.subscriptionsAtBackend;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * With an upgrade: its own process, as the backend stand-in keeps the device's purchase.
 */
public class VSNotificationsActivityUpgradedTest extends HostedTest {

    /** An upgrade without ads (made paid here, among the tests) lifts the limit and its header. */
    @Test
    public void upgradeLiftsTheLimit() throws Exception {
        // The purchase is saved into the "savedPurchases" preferences before openNotifications
        // runs, so it is already stored when the home and the notifications screen start.
        PersistentPurchasesManager.PersistentPurchase paid = new PersistentPurchasesManager.PersistentPurchase();
        paid.id = "android-GPA.test-1";
        paid.product_id = "pro_one_1m";
        paid.purchased_at = System.currentTimeMillis();
        paid.saveToPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("savedPurchases", Context.MODE_PRIVATE));

        VSNotificationsActivity screen = openNotifications("101", "102", "103", "104");
        // Four switches are clicked, one past the limit that applies without an upgrade, with 300
        // ms between clicks.
        for (String name : new String[]{"Harbor Lights Music", "Pixel Plains", "Laugh Track Lab", "Morning Wire"}) {
            pushSwitch(screen, name).performClick();
            settle(300);
        }
        // All four ids at the backend show that the fourth switch was not refused, unlike in the
        // test without an upgrade.
        assertTrue(settleUntil(10000, () -> subscriptionsAtBackend().equals("101,102,103,104")));
        // isShown is false when the header or any of its parents is not visible.
        assertFalse(screen.findViewById(R.id.push_limit_info).isShown());
    }
}
