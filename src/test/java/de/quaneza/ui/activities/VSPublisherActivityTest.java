/*
 * Robolectric tests of a publisher's page on a tall 360×1800 dp screen. open builds the page from
 * the application's publisher intent and waits for the header button and the toolbar's favourite
 * item. list finds a tab's ListView among the detail fragment's child fragments and waits until it
 * has items. scrollToEnd imitates the end of a fling, which is what the paging tests rely on to
 * load the next page, and opened checks the activity that the page started. The tests cover video
 * and news paging, the news link in the web view, the description, the favourite toggle with its
 * push subscription, and the home-screen shortcut.
 */
package de.quaneza.ui.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import de.cyreno.android.libs.clientbackend.push.PushManager;
import de.cyreno.android.libs.clientbackend.shiny.data.CFPublisher;
import de.quaneza.HostedTest;
import de.quaneza.R;
import de.quaneza.VSApplication;
import de.quaneza.backend.manager.VSPreferencesManager;
import de.quaneza.ui.fragments.VSPublisherDetailFragment;
import de.quaneza.ui.fragments.VSPublisherDetailNewsFragment;
import de.quaneza.ui.fragments.VSPublisherDetailVideoFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static de.quaneza.ui.activities.VSHomeTabsTest.row;
import static de.quaneza.ui.activities.VSHomeTabsTest.textsOf;
import static org.robolectric.Shadows.shadowOf;

/** A publisher's page: header, videos, news, description, favourite and shortcut. */
@Config(qualifiers = "w360dp-h1800dp")
public class VSPublisherActivityTest extends HostedTest {

    /**
     * Set by open. Every test calls open first, because menu, list and opened all read this field.
     */
    private VSPublisherActivity activity;

    /** The page shows the publisher's name and category over its blurred image, and three tabs. */
    @Test
    public void pageShowsHeaderBlurredImageAndTabs() throws Exception {
        open("101");
        List<String> texts = texts(activity.getWindow().getDecorView());
        // The name, the category and all three tab titles must be somewhere in the page's view
        // tree.
        assertTrue(texts.toString(), texts.containsAll(List.of("Harbor Lights Music", "Music", "Videos", "Chat", "News")));
        ImageView image = (ImageView) activity.findViewById(R.id.iv_publisher_big);
        // The header image counts as loaded only once its drawable is a BitmapDrawable; up to 30 s
        // is allowed.
        assertTrue(settleUntil(30000, () -> image.getDrawable() instanceof BitmapDrawable));
    }

    /** The videos tab shows the newest page of videos, and each scroll to its end adds the next page. */
    @Test
    public void videosArePaged() throws Exception {
        open("101");
        ListView list = list(VSPublisherDetailVideoFragment.class);
        // The first page holds five videos, newest first, so the top title is "Sunset 1".
        assertEquals(5, items(list));
        assertEquals("Harbor Lights Music – Sunset 1", textsOf(list, R.id.tv_video_title).get(0));

        scrollToEnd(list);
        // Each scroll to the end adds the next page: 5, then 10, then 12, the last page being
        // shorter.
        assertTrue(settleUntil(30000, () -> items(list) == 10));
        scrollToEnd(list);
        assertTrue(settleUntil(30000, () -> items(list) == 12));
        // Selecting the last row lays it out, so its title can be read from the children.
        list.setSelection(list.getCount() - 1);
        settle(300);
        assertTrue(textsOf(list, R.id.tv_video_title).contains("Harbor Lights Music – Tour 12"));
    }

    /** The news tab pages back until no older news come, and a news link opens in the in-app web view. */
    @Test
    public void newsArePagedToTheEndAndLinksOpenInTheWebView() throws Exception {
        open("101");
        // The "News" tab title is clicked so that the news tab fragment gets a view and can be
        // found by list.
        VSHomeTabsTest.find(activity.getWindow().getDecorView(), "News").performClick();
        ListView list = list(VSPublisherDetailNewsFragment.class);
        assertTrue(settleUntil(30000, () -> items(list) == 10));

        scrollToEnd(list);
        assertTrue(settleUntil(30000, () -> items(list) == 12));
        // After the second page there are 12 items and no end note yet. Only the following scroll,
        // which brings nothing more, shows "That is all." while the count stays at 12.
        assertFalse(texts(list).contains("That is all."));
        scrollToEnd(list);
        assertTrue(settleUntil(30000, () -> texts(list).contains("That is all.")));
        assertEquals(12, items(list));

        // Row 1 is brought into view so that the row of "Post 3" is laid out and its link
        // container can be found.
        list.setSelection(1);
        settle(300);
        View link = row(VSHomeTabsTest.find(list, "Post 3 on the Harbor Lights Music page.")).findViewById(R.id.link_container);
        link.performClick();
        Intent web = opened(VSWebViewActivity.class);
        // The link's URL travels in the "params" bundle under "url"; it must point to that news
        // item's page.
        String url = web.getBundleExtra("params").getString("url");
        assertTrue(url, url.endsWith("pages/news-60003"));
        // Building the web activity from the same intent shows that its WebView loads exactly the
        // URL it was given.
        VSWebViewActivity webView = Robolectric.buildActivity(VSWebViewActivity.class, web).setup().get();
        settle(300);
        assertEquals(url, shadowOf(find(webView.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    /** The header's "more" opens the publisher's description. */
    @Test
    public void headerOpensDescription() throws Exception {
        open("103");
        // The header's "more" button must start the description screen, which then shows the name
        // and the description text.
        activity.findViewById(R.id.btn_more).performClick();
        Intent intent = opened(VSPublisherDescriptionActivity.class);
        VSPublisherDescriptionActivity description = Robolectric.buildActivity(VSPublisherDescriptionActivity.class, intent).setup().get();
        assertTrue(texts(description.getWindow().getDecorView()).containsAll(
                List.of("Laugh Track Lab", "Weekly sketches and stand-up clips.")));
    }

    /** The page's heart marks the publisher as favourite and subscribes its pushes; again undoes both. */
    @Test
    public void menuTogglesFavouriteAndPushSubscription() throws Exception {
        // Publisher 105 starts out as neither a favourite nor subscribed, so the first toggle
        // turns both on.
        open("105");
        CFPublisher publisher = new CFPublisher();
        publisher.setId("105");
        VSPreferencesManager preferences = new VSPreferencesManager(activity);
        // The push registration is awaited before toggling, so that hasSubscription reflects the
        // subscription request the toggle sends.
        awaitPushRegistration();

        // performIdentifierAction returns true only when the item's action was handled.
        assertTrue(menu().performIdentifierAction(R.id.btn_favorit, 0));
        assertTrue(preferences.isPublisherFavorit("105"));
        // The subscription is polled for up to 10 s, while the favourite flag is checked at once.
        assertTrue(settleUntil(10000, () -> PushManager.getInstance().hasSubscription(publisher)));
        assertEquals("Remove from favourites", menu().findItem(R.id.btn_favorit).getTitle().toString());

        // The same item toggled again must clear the flag, end the subscription and switch the
        // title back.
        assertTrue(menu().performIdentifierAction(R.id.btn_favorit, 0));
        assertFalse(preferences.isPublisherFavorit("105"));
        assertTrue(settleUntil(10000, () -> !PushManager.getInstance().hasSubscription(publisher)));
        assertEquals("Add to favourites", menu().findItem(R.id.btn_favorit).getTitle().toString());
    }

    /** The menu puts a shortcut on the home screen; the shortcut starts the app on that publisher. */
    @Test
    public void shortcutOpensThePublisher() throws Exception {
        open("104");
        assertTrue(menu().performIdentifierAction(R.id.btn_shortcut, 0));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is taken, since earlier broadcasts in the test can come before the
        // shortcut install.
        Intent install = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Morning Wire", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut's intent starts VSStartActivity, which must pass the user on to the
        // publisher page with "104" in its params.
        VSStartActivity start = Robolectric.buildActivity(VSStartActivity.class, shortcut).setup().get();
        Intent publisher = shadowOf(start).getNextStartedActivity();
        assertEquals(VSPublisherActivity.class.getName(), publisher.getComponent().getClassName());
        assertEquals("104", publisher.getBundleExtra("params").getString("publisher_id"));
    }

    // ------------------------------------------------------------------------------------------

    /** Opens the publisher's page as the app does and waits for its header. */
    private void open(String publisherId) throws Exception {
        VSApplication app = (VSApplication) RuntimeEnvironment.getApplication();
        // a phone is used by touch: lists keep no selection that pulls them back when they change
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The intent comes from the application's own getPublisherIntent, so the page is opened
        // the same way the app opens it.
        activity = Robolectric.buildActivity(VSPublisherActivity.class, app.getPublisherIntent(app, publisherId))
                .setup().visible().get();
        // The wait allows 120 s because both the header's "more" button and the toolbar's
        // favourite item must exist before any test acts.
        assertTrue(settleUntil(120000, () -> activity.findViewById(R.id.btn_more) != null
                && menu().findItem(R.id.btn_favorit) != null));
    }

    private android.view.Menu menu() {
        // The favourite and shortcut items sit in the toolbar's menu, not in the activity's
        // options menu, so tests act on this one.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** The list of the publisher tab of the given class, once it shows items. */
    private ListView list(Class<? extends Fragment> tabClass) throws Exception {
        // The detail fragment sits in android.R.id.content. Each tab is one of its child
        // fragments.
        Fragment content = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(content instanceof VSPublisherDetailFragment);
        // The tab is searched for again on every poll, because its fragment or view may not exist
        // yet; the wait ends once it shows at least one item.
        assertTrue(settleUntil(90000, () -> tab(content, tabClass) != null && items(tab(content, tabClass)) > 0));
        return tab(content, tabClass);
    }

    private static ListView tab(Fragment content, Class<? extends Fragment> tabClass) {
        for (Fragment f : content.getChildFragmentManager().getFragments()) {
            // Tab fragments without a view are skipped, and the first matching fragment that has a
            // view wins.
            if (tabClass.isInstance(f) && f.getView() != null) return (ListView) f.getView().findViewById(R.id.lv_list);
        }
        return null;
    }

    private static int items(ListView list) {
        // Header and footer rows are left out of the count; for example, 12 rows plus one footer
        // give a getCount of 13 and 12 items.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Scrolls the list to its end and lets it come to rest, as a user's fling does. */
    private static void scrollToEnd(ListView list) throws Exception {
        // setSelection jumps to the last row but reports no scroll state change.
        list.setSelection(list.getCount() - 1);
        settle(300);
        // The listener is read from the private mOnScrollListener field and called with
        // SCROLL_STATE_IDLE, as a list coming to rest would call it.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private Intent opened(Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent is resolved through the package manager, so a started intent without an
        // explicit component is still matched to its activity.
        assertEquals(expected.getName(), intent.resolveActivity(activity.getPackageManager()).getClassName());
        return intent;
    }

}
