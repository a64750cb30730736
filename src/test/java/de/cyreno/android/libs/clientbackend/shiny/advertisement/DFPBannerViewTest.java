/*
 * Opens the TV show screen for show 7001 through the app's own intent helper. It checks that when
 * the banner request fails to load, the ad container ends up gone and empty. The failure is
 * detected by reading the log under the DFPBannerView tag.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.quaneza.HostedTest;
import de.quaneza.R;
import de.quaneza.VSApplication;
import de.quaneza.ui.activities.VSTvShowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DFPBannerViewTest extends HostedTest {

    private static boolean answeredNoFill() {
        // Scans every log item under that tag for the exact failure message with the error code
        // the test expects.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DFPBannerView")) {
            if (item.msg.equals("onAdFailedToLoad() called with: errorCode = [3]")) return true;
        }
        return false;
    }

    /** The show page asks for a banner; the ad server has none, so the banner folds away. */
    @Test
    public void theShowPageAsksForABannerAndFoldsItWithoutAnAd() throws Exception {
        VSApplication app = (VSApplication) RuntimeEnvironment.getApplication();
        Intent intent = screen(app.getIntentHelper().getTV_SHOW_ACTIVITY(), params(CFBundleHelper.KEY_SHOW_ID, "7001"));
        // Sets the component explicitly so Robolectric builds the activity that the helper's
        // intent resolves to.
        intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        VSTvShowActivity activity = Robolectric.buildActivity(VSTvShowActivity.class, intent).setup().visible().get();

        ViewGroup banner = (ViewGroup) activity.findViewById(R.id.ad_container);
        assertTrue(settleUntil(15000, DFPBannerViewTest::answeredNoFill));
        // Visibility and child count together show that the container was folded away, not just
        // left empty.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
    }
}
