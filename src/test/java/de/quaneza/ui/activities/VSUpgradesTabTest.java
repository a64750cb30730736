/*
 * The home activity is started, switched to its Upgrade tab and checked for one package but not
 * another. Its choose button is followed to the in-app purchase detail screen, which is built from
 * the recorded intent and waited on until its price shows.
 */
package de.quaneza.ui.activities;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import de.cyreno.android.libs.common_ui.ui.activities.DefaultIapDetailActivity;
import de.quaneza.HostedTest;
import de.quaneza.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VSUpgradesTabTest extends HostedTest {

    /** The home's fourth tab lists the upgrades the app offers; choosing one opens its details. */
    @Test
    public void upgradesTabOpensPackageDetails() throws Exception {
        final VSStartActivity activity = Robolectric.buildActivity(VSStartActivity.class).setup().visible().get();
        // The minute-long wait covers the app's initialization behind the splash before the tab
        // labels exist.
        assertTrue(settleUntil(60000, () -> viewWithText(activity.getWindow().getDecorView(), "Upgrade") != null));
        viewWithText(activity.getWindow().getDecorView(), "Upgrade").performClick();
        // btn_choose is null until the tab's content is inflated, and isShown also requires every
        // parent to be visible.
        assertTrue(settleUntil(30000, () -> activity.findViewById(R.id.btn_choose) != null && activity.findViewById(R.id.btn_choose).isShown()));
        List<String> texts = texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Pro One"));
        assertFalse(texts.toString(), texts.contains("Pro TV"));

        activity.findViewById(R.id.btn_choose).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DefaultIapDetailActivity.class.getName(), details.getComponent().getClassName());
        // Robolectric does not launch started activities, so the detail screen is built from the
        // intent the choose button sent.
        final DefaultIapDetailActivity detail = Robolectric.buildActivity(DefaultIapDetailActivity.class, details).setup().visible().get();
        assertTrue(settleUntil(30000, () -> detail.findViewById(R.id.price_total).isShown()));
        assertEquals("Pro One", detail.getSupportActionBar().getTitle());
    }
}
