/*
 * Checks the home screen's tabs by starting VSStartActivity the way the launcher does. startHome
 * waits for the tab controller's highlight page, taps a tab by its title and waits until that page
 * shows text; it stores the screen in activity, which page, menu, chooseCategory and opened read
 * afterwards, so it must run first in each test. The static helpers walk the view tree: textsOf
 * collects texts by view id, find locates a shown text view by its exact text, and row climbs from
 * it to its list row. Screens started by a tap are checked through the next started intent and its
 * "params" bundle.
 */
package de.quaneza.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import de.cyreno.android.libs.clientbackend.push.PushManager;
import de.cyreno.android.libs.clientbackend.shiny.data.CFPublisher;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.clientbackend.tracking.TrackingHandler;
import de.quaneza.HostedTest;
import de.quaneza.R;
import de.quaneza.backend.manager.VSPreferencesManager;
import de.quaneza.ui.activities.video.VSVideoDetailActivity;
import de.quaneza.ui.fragments.VSFavoritFragment;
import de.quaneza.ui.fragments.VSHighlightFragment;
import de.quaneza.ui.fragments.VSQuanezaFragment;
import de.quaneza.ui.fragments.VSTabControllerFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tabs of the home screen: highlights, favourites and the publisher directory. */
@Config(qualifiers = "w360dp-h1800dp")
public class VSHomeTabsTest extends HostedTest {

    /**
     * The full directory in display order, expected both unfiltered and after the search is
     * closed.
     */
    private static final List<String> DIRECTORY = List.of("Harbor Lights Music", "Pixel Plains", "Laugh Track Lab",
            "Morning Wire", "Goal Line Daily", "Synth Attic", "Speedrun Corner");

    /**
     * Set by startHome; null until then.
     */
    private VSStartActivity activity;

    /** The first tab lists the highlight videos with their publishers; a row opens its video. */
    @Test
    public void highlightsListVideosAndOpenOne() throws Exception {
        final List<Integer> pageViews = new ArrayList<>();
        // A dynamic proxy implements TrackingHandler and records the second argument of each
        // onPageView call; every other call does nothing.
        CFTrackingHub.registerTrackingHandlers((TrackingHandler) Proxy.newProxyInstance(TrackingHandler.class.getClassLoader(),
                new Class<?>[] {TrackingHandler.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onPageView")) pageViews.add((Integer) args[1]);
                    return null;
                }));
        View page = startHome(VSHighlightFragment.class, null);
        // Waits until the Speedrun Corner row has loaded before counting titles.
        assertTrue(settleUntil(30000, () -> texts(page).contains("Speedrun Corner – Sunset 1")));
        // the tab that the home opens on counts as seen
        assertTrue(pageViews.contains(R.array.show_highlights_page));
        List<String> titles = textsOf(page, R.id.tv_video_title);
        assertEquals(List.of("Harbor Lights Music – Episode 3", "Harbor Lights Music – Sunset 1", "Pixel Plains – Sunset 1"),
                titles.subList(0, 3));
        // Eight video titles in all, of which only the first three are checked by name.
        assertEquals(8, titles.size());

        row(find(page, "Pixel Plains – Sunset 1")).performClick();
        // 5021 is the id of the tapped Pixel Plains video.
        assertEquals("5021", params(opened(VSVideoDetailActivity.class)).getString("video_id"));
    }

    /** The directory lists the publishers shown in the app, in their order; a row opens its page. */
    @Test
    public void directoryListsPublishersInOrderAndOpensOne() throws Exception {
        View page = startHome(VSQuanezaFragment.class, "Channels");
        assertEquals(DIRECTORY, textsOf(page, R.id.tv_publisher_title));

        row(find(page, "Laugh Track Lab")).performClick();
        assertEquals("103", params(opened(VSPublisherActivity.class)).getString("publisher_id"));
    }

    /** The search narrows the directory by name; a chosen category is put aside until
     * the search is closed. */
    @Test
    public void searchFindsByNameOverAllCategoriesAndRestoresTheFilter() throws Exception {
        View page = startHome(VSQuanezaFragment.class, "Channels");
        // Gaming narrows the directory to two publishers.
        chooseCategory("Gaming");
        assertEquals(List.of("Pixel Plains", "Speedrun Corner"), textsOf(page, R.id.tv_publisher_title));

        MenuItem search = menu().findItem(R.id.search);
        search.expandActionView();
        settle(500);
        ((SearchView) search.getActionView().findViewById(R.id.search)).setQuery("ATTIC", false);
        settle(500);
        assertEquals(List.of("Synth Attic"), textsOf(page, R.id.tv_publisher_title));

        View close = search.getActionView().findViewById(R.id.search_close_btn);
        // The first tap on close clears the query and shows the whole directory; the second closes
        // the search and brings back the Gaming filter.
        close.performClick();
        settle(500);
        assertEquals(DIRECTORY, textsOf(page, R.id.tv_publisher_title));
        close.performClick();
        settle(500);
        assertEquals(List.of("Pixel Plains", "Speedrun Corner"), textsOf(page, R.id.tv_publisher_title));
    }

    /** The filter dialog offers every category once; choosing one narrows the directory, "all" undoes it. */
    @Test
    public void filterByCategory() throws Exception {
        View page = startHome(VSQuanezaFragment.class, "Channels");
        // The returned names are what the dialog offered: "All categories" first, then each
        // category once.
        assertEquals(List.of("All categories", "Comedy", "Gaming", "Music", "News", "Sports"), chooseCategory("Music"));
        assertEquals(List.of("Harbor Lights Music", "Synth Attic"), textsOf(page, R.id.tv_publisher_title));

        chooseCategory("All categories");
        assertEquals(DIRECTORY, textsOf(page, R.id.tv_publisher_title));
    }

    /** The heart on a directory row marks the publisher as favourite and subscribes its pushes; again undoes both. */
    @Test
    public void heartTogglesFavouriteAndPushSubscription() throws Exception {
        View page = startHome(VSQuanezaFragment.class, "Channels");
        View row = row(find(page, "Synth Attic"));
        VSPreferencesManager preferences = new VSPreferencesManager(activity);
        // Stands for Synth Attic by its id alone, for the subscription checks.
        CFPublisher synthAttic = new CFPublisher();
        synthAttic.setId("106");
        // Push registration is awaited before the first tap.
        awaitPushRegistration();

        row.findViewById(R.id.btn_favorit).performClick();
        // The preference and the heart drawable change at once; the subscription is polled because
        // it follows later.
        assertTrue(preferences.isPublisherFavorit("106"));
        assertEquals(R.drawable.favorit_enabled, drawableOf(row, R.id.iv_favorit));
        assertTrue(settleUntil(10000, () -> PushManager.getInstance().hasSubscription(synthAttic)));

        row.findViewById(R.id.btn_favorit).performClick();
        assertFalse(preferences.isPublisherFavorit("106"));
        assertEquals(R.drawable.favorit_disabled, drawableOf(row, R.id.iv_favorit));
        assertTrue(settleUntil(10000, () -> !PushManager.getInstance().hasSubscription(synthAttic)));
    }

    /** Favourites show with their newest video, and a badge with the count of videos not seen yet. */
    @Test
    public void favouritesShowNewestVideoAndNewVideoBadge() throws Exception {
        VSPreferencesManager preferences = new VSPreferencesManager(RuntimeEnvironment.getApplication());
        // The stored counts are what the badge is measured against: with 10 stored for 101 the row
        // shows " 2 ", while 103 with 3 stored shows no badge.
        preferences.setPublisherFavorit("101");
        preferences.saveVideoCount("101", 10);
        preferences.setPublisherFavorit("103");
        preferences.saveVideoCount("103", 3);

        View page = startHome(VSFavoritFragment.class, "Favourites");
        assertTrue(settleUntil(30000, () -> texts(page).contains("Laugh Track Lab – Sunset 1")));
        assertEquals(List.of("Harbor Lights Music", "Laugh Track Lab"), textsOf(page, R.id.tv_publisher_title));
        View harbor = row(find(page, "Harbor Lights Music"));
        assertEquals(List.of("Harbor Lights Music – Sunset 1"), textsOf(harbor, R.id.tv_video_title));
        // The badge text carries a space on each side.
        assertEquals(List.of(" 2 "), textsOf(harbor, R.id.tv_new));
        assertEquals(List.of(), textsOf(row(find(page, "Laugh Track Lab")), R.id.tv_new));

        harbor.performClick();
        assertEquals("101", params(opened(VSPublisherActivity.class)).getString("publisher_id"));
    }

    // ------------------------------------------------------------------------------------------

    /** Starts the app from the launcher, opens the tab with the given title and waits for its page to fill. */
    private View startHome(Class<? extends Fragment> pageClass, String tabTitle) throws Exception {
        // setup runs the lifecycle and visible attaches the window, so isShown checks in the
        // helpers can succeed.
        activity = Robolectric.buildActivity(VSStartActivity.class).setup().visible().get();
        // The highlight page is the tab the home opens on, so it is awaited before any tab is
        // tapped.
        assertTrue(settleUntil(120000, () -> page(VSHighlightFragment.class) != null));
        if (tabTitle != null) {
            find(activity.getWindow().getDecorView(), tabTitle).performClick();
        }
        assertTrue(settleUntil(10000, () -> page(pageClass) != null && page(pageClass).getView() != null));
        final View page = page(pageClass).getView();
        // For the directory at least one publisher title must also be shown; other pages only need
        // some text.
        assertTrue(settleUntil(60000, () -> !texts(page).isEmpty() && (pageClass != VSQuanezaFragment.class
                || textsOf(page, R.id.tv_publisher_title).size() > 0)));
        return page;
    }

    private Fragment page(Class<? extends Fragment> pageClass) {
        Fragment content = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Returns null while the content is not yet the tab controller or has no child fragments,
        // so the waits above keep polling.
        if (!(content instanceof VSTabControllerFragment) || content.getChildFragmentManager().getFragments() == null) {
            return null;
        }
        for (Fragment f : content.getChildFragmentManager().getFragments()) {
            if (pageClass.isInstance(f)) return f;
        }
        return null;
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Opens the filter menu and taps the category with the given name; returns the names it offered. */
    private List<String> chooseCategory(String name) throws Exception {
        // performIdentifierAction returns true only when the filter item was handled, which opens
        // the dialog.
        assertTrue(menu().performIdentifierAction(R.id.menu_filter, 0));
        settle(500);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> names = texts(choices);
        int position = names.indexOf(name);
        // The row's position doubles as its id for the click.
        choices.performItemClick(choices.getChildAt(position), position, position);
        settle(500);
        return names;
    }

    private Intent opened(Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent is resolved first because it may name no component.
        assertEquals(expected.getName(), intent.resolveActivity(activity.getPackageManager()).getClassName());
        return intent;
    }

    private static android.os.Bundle params(Intent intent) {
        // Screens receive their arguments in the "params" bundle.
        return intent.getBundleExtra("params");
    }

    private static int drawableOf(View row, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so it can be
        // compared with an R.drawable id.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The shown texts of the views with the given id below the view, in layout order. */
    static List<String> textsOf(View view, int id) {
        List<String> texts = new ArrayList<String>();
        // A matching text view contributes its texts; groups that are not shown are skipped, so
        // hidden rows add nothing.
        if (view.getId() == id && view instanceof TextView) {
            texts.addAll(texts(view));
        } else if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(textsOf(((ViewGroup) view).getChildAt(i), id));
        }
        return texts;
    }

    static View find(View view, String text) {
        // contentEquals compares the text regardless of spans; the search is depth-first and
        // returns the first shown match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row that holds the view. */
    static View row(View view) {
        while (!(view.getParent() instanceof ListView)) view = (View) view.getParent();
        // The returned view is the direct child of the ListView, that is, the whole row.
        return view;
    }
}
