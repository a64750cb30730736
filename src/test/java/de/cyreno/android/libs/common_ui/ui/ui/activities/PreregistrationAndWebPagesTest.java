/*
 * Drives the preregistration screen and the two web-page screens under Robolectric against the
 * shared application from RuntimeEnvironment. The first test builds PreregistrationActivity while
 * logged out, then sets an acting user on the application and builds it twice more, so later
 * instances see the user and the waiting-list state set by the earlier one. The second test builds
 * AboutPageActivity and CyrenoWebViewActivity from intents and reads each WebView's shadow for the
 * URL it loaded and for how its client routes links.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFIntentHelper;
import de.cyreno.android.libs.common_ui.ui.CFMainApplication;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;
import de.quaneza.HostedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PreregistrationAndWebPagesTest extends HostedTest {

    /**
     * Takes child 0 of the cfwebView container as the WebView, so these checks depend on the
     * screens putting their WebView first; any other first child makes the cast throw.
     */
    private static WebView webView(android.app.Activity activity) {
        return (WebView) ((android.view.ViewGroup) activity.findViewById(R.id.cfwebView)).getChildAt(0);
    }

    /** Logged out, joining asks for the login; logged in, joining gives a ticket to share, shown again later. */
    @Test
    public void joinWaitingListAndShare() throws Exception {
        PreregistrationActivity loggedOut = Robolectric.buildActivity(PreregistrationActivity.class,
                PreregistrationActivity.getStartIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Lets the freshly set-up screen run its queued work before sign-up is tapped.
        settle(200);
        loggedOut.findViewById(R.id.button_sign_up).performClick();
        // Without an acting user, sign-up only opens a dialog, and that dialog must carry the
        // login-required text.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(loggedOut.getString(R.string.loginRequiredDefaultText)));

        final CFMainUserApplication app = (CFMainUserApplication) RuntimeEnvironment.getApplication();
        // done hands the logged-in user to setActingUser later, so the next line waits for
        // hasActingUser instead of assuming the user is set.
        CFActingUser.createFromLogin("anna", "anna-pass-1").done(app::setActingUser);
        assertTrue(settleUntil(30000, app::hasActingUser));
        // Built only after the acting user exists, so this instance starts logged in.
        final PreregistrationActivity activity = Robolectric.buildActivity(PreregistrationActivity.class,
                PreregistrationActivity.getStartIntent(app)).setup().get();
        assertTrue(settleUntil(30000, () -> activity.findViewById(R.id.button_sign_up) != null));
        activity.findViewById(R.id.button_sign_up).performClick();
        assertTrue(settleUntil(30000, () -> activity.findViewById(R.id.button_share) != null));
        // The share-count string is formatted with the argument 0 and must appear among the
        // screen's texts.
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.preregistration_ticket_share_count, 0)));
        activity.findViewById(R.id.button_share).performClick();
        // Sharing starts a chooser, so the ACTION_SEND intent is the one wrapped in the chooser's
        // EXTRA_INTENT, not the started intent itself.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I am on the live TV waiting list."));

        // A third instance for the same user must offer sharing again, so the joined state
        // outlives the activity that created it.
        final PreregistrationActivity again = Robolectric.buildActivity(PreregistrationActivity.class,
                PreregistrationActivity.getStartIntent(app)).setup().get();
        assertTrue(settleUntil(30000, () -> again.findViewById(R.id.button_share) != null));
    }

    /** The about page opens the link the app gives it; an imprint without a link; other schemes leave the app. */
    @Test
    public void aboutPageAndWebViewOpenTheirPages() throws Exception {
        CFIntentHelper helper = ((CFMainApplication) RuntimeEnvironment.getApplication()).getIntentHelper();
        // The link is the api_host resource plus a path, and exactly that string must come back as
        // the WebView's last loaded URL.
        String forum = RuntimeEnvironment.getApplication().getString(de.quaneza.R.string.api_host) + "pages/support";
        Intent about = helper.getIntent(helper.getABOUT(), RuntimeEnvironment.getApplication()).putExtra("url", forum);
        // Checks that the helper's ABOUT intent resolves to AboutPageActivity before that class is
        // built directly.
        assertEquals(AboutPageActivity.class.getName(), about.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        AboutPageActivity page = Robolectric.buildActivity(AboutPageActivity.class, about).setup().get();
        assertEquals(forum, shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals(page.getString(R.string.menu_about), page.getSupportActionBar().getTitle());

        // A copy without the url extra; the page then loads its own address, checked only by its
        // ending.
        Intent withoutLink = new Intent(about);
        withoutLink.removeExtra("url");
        AboutPageActivity imprint = Robolectric.buildActivity(AboutPageActivity.class, withoutLink).setup().get();
        assertTrue(shadowOf(webView(imprint)).getLastLoadedUrl().endsWith("/impressum/"));

        CyrenoWebViewActivity web = Robolectric.buildActivity(CyrenoWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CyrenoWebViewActivity.class).putExtra("params", params("url", "www.example.org/news"))).setup().get();
        WebView view = webView(web);
        assertEquals("http://www.example.org/news", shadowOf(view).getLastLoadedUrl());
        assertFalse(web.findViewById(R.id.webcontrols_container).isShown());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Returning false keeps an http link inside the WebView and starts no activity; a mailto
        // link returns true and goes out as an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://www.example.org/more"));
        assertNull(shadowOf(web).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:info@example.org"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());

        // The first about page, kept from the start of the test, is closed by its own close
        // button.
        page.findViewById(R.id.close).performClick();
        assertTrue(page.isFinishing());
    }
}
