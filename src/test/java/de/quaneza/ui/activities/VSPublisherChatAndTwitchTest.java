package de.quaneza.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.quaneza.HostedTest;
import de.quaneza.R;
import de.quaneza.VSApplication;
import de.quaneza.ui.view.PublisherHeaderTwitchView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h640dp")
public class VSPublisherChatAndTwitchTest extends HostedTest {

    /** Opens a publisher as a directory row does: the helper's screen name and params{publisher_id}. */
    private VSPublisherActivity openPublisher(String publisherId, final String shownText) throws Exception {
        VSApplication app = (VSApplication) RuntimeEnvironment.getApplication();
        Intent intent = screen(app.getIntentHelper().getVS_PUBLISHER_ACTIVITY(), params(CFBundleHelper.KEY_PUBLISHER_ID, publisherId));
        // The intent names a screen rather than a class, so its component is resolved through the
        // package manager before Robolectric can build the activity.
        intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        final VSPublisherActivity activity = Robolectric.buildActivity(VSPublisherActivity.class, intent).setup().visible().get();
        // The awaited text differs per publisher: "Chat" for the tab, the viewer line for a live
        // stream, and "Offline" for one that is not live.
        assertTrue(settleUntil(20000, () -> texts(activity.getWindow().getDecorView()).contains(shownText)));
        return activity;
    }

    /** The chat tab shows the publisher's chat. */
    @Test
    public void theChatTabShowsThePublishersChat() throws Exception {
        final VSPublisherActivity activity = openPublisher("101", "Chat");
        // The tab is clicked through its visible title; the chat's first comment must then appear
        // within 15 s.
        viewWithText(activity.getWindow().getDecorView(), "Chat").performClick();
        assertTrue(settleUntil(15000, () -> texts(activity.getWindow().getDecorView())
                .contains("Comment 1 on Harbor Lights: great session!")));
    }

    /** A live stream with click-out opens in the Twitch app, and without the app offers to get it. */
    @Test
    public void aLiveStreamOpensInTheTwitchAppOrOffersIt() throws Exception {
        VSPublisherActivity activity = openPublisher("107", "Live now: 4211 viewers");
        View preview = find(activity.getWindow().getDecorView(), PublisherHeaderTwitchView.class).findViewById(R.id.preview);

        preview.performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        // Before the user chooses in the dialog, nothing has been started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(200);
        // Accepting the offer opens the store page for the Twitch package.
        assertEquals(Uri.parse("market://details?id=tv.twitch.android.viewer"), shadowOf(activity).getNextStartedActivity().getData());

        PackageInfo twitchApp = new PackageInfo();
        twitchApp.packageName = "tv.twitch.android.viewer";
        // Once a package with the Twitch name is installed, the same click no longer offers the
        // app but opens the stream in it.
        shadowOf(activity.getPackageManager()).installPackage(twitchApp);
        preview.performClick();
        Intent stream = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, stream.getAction());
        assertEquals(Uri.parse("twitch://stream/speedruncorner"), stream.getData());
    }

    /** Without click-out and without the Twitch app, the stream's web page opens. */
    @Test
    public void withoutClickOutTheStreamsWebPageOpens() throws Exception {
        // Publisher 102 shows "Offline" and has no click-out, so its preview click goes to the
        // channel's mobile web page.
        VSPublisherActivity activity = openPublisher("102", "Offline");
        find(activity.getWindow().getDecorView(), PublisherHeaderTwitchView.class).findViewById(R.id.preview).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("http://www.twitch.tv/pixelplains/mobile"), page.getData());
    }
}
