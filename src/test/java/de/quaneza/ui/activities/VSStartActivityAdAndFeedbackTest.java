/*
 * Tests of the home screen's app-start interstitial and of the feedback buttons. startApp builds
 * VSStartActivity, keeps its controller so a test can pause and resume it, and waits until
 * "Channels" shows. fragment searches nested fragment managers depth first for a fragment of a
 * given type. requestedInterstitials counts the "dfp interstitial" log lines that ask for a given
 * ad unit, which is how the tests observe ad requests.
 */
package de.quaneza.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import de.cyreno.android.libs.common_ui.ui.ui.activities.AboutPageActivity;
import de.quaneza.HostedTest;
import de.quaneza.R;
import de.quaneza.ui.fragments.VSFavoritFragment;
import de.quaneza.ui.fragments.VSQuanezaFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h640dp")
public class VSStartActivityAdAndFeedbackTest extends HostedTest {

    /**
     * Kept from startApp so a test can move the same activity through pause and resume.
     */
    private ActivityController<VSStartActivity> controller;

    private VSStartActivity startApp() throws Exception {
        controller = Robolectric.buildActivity(VSStartActivity.class).setup().visible();
        final VSStartActivity activity = controller.get();
        assertTrue(settleUntil(20000, () -> texts(activity.getWindow().getDecorView()).contains("Channels")));
        return activity;
    }

    private static Fragment fragment(FragmentManager manager, Class<?> type) {
        // A manager that reports no fragment list yields null instead of throwing.
        if (manager.getFragments() == null) return null;
        for (Fragment f : manager.getFragments()) {
            if (f == null) continue;
            if (type.isInstance(f)) return f;
            // The search is depth first: a fragment's children are searched before its later
            // siblings.
            Fragment child = fragment(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    private static int requestedInterstitials(String adUnit) {
        int requests = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("dfp interstitial")) {
            // Only exact "requesting: <unit>" messages count, so requests for other ad units are
            // not included.
            if (item.msg.equals("requesting: " + adUnit)) requests++;
        }
        return requests;
    }

    /** From the second start on, with Wi-Fi, an interstitial is asked for; with no ad the home stays, and it asks again on return. */
    @Test
    public void theSecondStartOnWifiAsksForAnInterstitialAndGoesOnWithoutOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The stored start count is set to 2 and Wi-Fi is reported as connected, which are the
        // conditions the test's doc names for asking for an interstitial.
        app.getSharedPreferences("app_statistics", Context.MODE_PRIVATE).edit().putInt("current_appstarts", 2).commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final String adUnit = app.getString(R.string.dfp_appstart_video_mediation_id);

        VSStartActivity activity = startApp();
        // Exactly one request must follow the start.
        assertTrue(settleUntil(10000, () -> requestedInterstitials(adUnit) == 1));
        settle(500);
        // Half a second later the home must still show its content, since no ad came.
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Harbor Lights Music – Episode 3"));
        // Pausing and resuming the same activity must lead to a second request, bringing the count
        // to 2.
        controller.pause().resume();
        assertTrue(settleUntil(10000, () -> requestedInterstitials(adUnit) == 2));
    }

    /** The feedback buttons of the favourites and the directory open the support forum in the about page. */
    @Test
    public void feedbackOpensTheSupportForum() throws Exception {
        VSStartActivity activity = startApp();
        String forum = activity.getString(R.string.support_forum_url);

        viewWithText(activity.getWindow().getDecorView(), "Favourites").performClick();
        settle(500);
        // The favourites fragment is found through the nested managers, and its own "Send
        // feedback" button is clicked rather than any other.
        viewWithText(fragment(activity.getSupportFragmentManager(), VSFavoritFragment.class).getView(), "Send feedback").performClick();
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        // The started intent is resolved to a component, so it can be compared with the about page
        // and used to build it.
        feedback.setComponent(feedback.resolveActivity(activity.getPackageManager()));
        assertEquals(AboutPageActivity.class.getName(), feedback.getComponent().getClassName());
        AboutPageActivity about = Robolectric.buildActivity(AboutPageActivity.class, feedback).setup().get();
        // The forum page's WebView is the first child of the about page's cfwebView container.
        WebView page = (WebView) ((ViewGroup) about.findViewById(R.id.cfwebView)).getChildAt(0);
        assertEquals(forum, shadowOf(page).getLastLoadedUrl());

        viewWithText(activity.getWindow().getDecorView(), "Channels").performClick();
        settle(1000);
        ListView directory = (ListView) fragment(activity.getSupportFragmentManager(), VSQuanezaFragment.class).getView().findViewById(R.id.lv_list);
        // The directory's feedback button sits at the end of the list, so the list is moved there
        // and given time to lay the row out.
        directory.setSelection(directory.getCount() - 1);
        settle(200);
        viewWithText(directory, "Send feedback").performClick();
        // The directory's button passes the forum URL as the "url" extra of the intent it starts.
        assertEquals(forum, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }
}
