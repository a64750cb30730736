package de.quaneza.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import de.cyreno.android.libs.common_ui.ui.ui.activities.NewsTriviaActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.ProductPlacementActivity;
import de.quaneza.LibraryScreenTest;
import de.quaneza.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's TV-show screen with the library's show details, opened by the library's TV-show intent
 * with a show id (search, profiles, comments) or a broadcast id (guide, reminders).
 */
public class VSTvShowActivityTest extends LibraryScreenTest {

    private static VSTvShowActivity show(Bundle params, final String description) throws Exception {
        final VSTvShowActivity show = start(screen(intents().getTV_SHOW_ACTIVITY(), params));
        assertTrue(settleUntil(10000, () -> texts(show.getWindow().getDecorView()).contains(description)));
        settle(500);
        return show;
    }

    private static String broadcastOn(String channel, int inDays, String time) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, inDays);
        return channel + "-" + new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + time;
    }

    /** A show's page with its next broadcast, cast, trivia and products, each shown once. */
    @Test
    public void showPageShowsDetails() throws Exception {
        VSTvShowActivity show = show(params("show_id", "7001"), "Night Quiz, every day.");

        List<String> texts = texts(show.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Night Quiz", "Entertainment", "Sam Reed", "Lou Hart",
                "merchandise", "Night Quiz on demand")));
        assertTrue(show.findViewById(R.id.trivia_teaser).isShown());
        assertEquals(1, Collections.frequency(texts, "I'm watching"));
    }

    /** A broadcast's page shows its time; a past broadcast offers neither check-in nor rating. */
    @Test
    public void broadcastPageShowsTimeAndPastOneNoActions() throws Exception {
        VSTvShowActivity tomorrow = show(params("broadcast_id", broadcastOn("2", 1, "2230")), "Night Quiz, every day.");
        List<String> texts = texts(tomorrow.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Time: 22:30 – 00:00, 90 min") && texts.contains("I'm watching"));

        VSTvShowActivity yesterday = show(params("broadcast_id", broadcastOn("2", -1, "2230")), "Night Quiz, every day.");
        assertFalse(texts(yesterday.getWindow().getDecorView()).contains("I'm watching"));
    }

    /** "I'm watching" checks in to the broadcast through the dialog and can't be pressed twice. */
    @Test
    public void checkInToBroadcast() throws Exception {
        logIn("ben", "ben-pass-2");
        VSTvShowActivity show = show(params("show_id", "7002"), "City Kitchen, every day.");
        View iWatch = show.findViewById(R.id.action_btn_iwatch);

        iWatch.performClick();
        settle(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.postIwatchBtn).performClick();

        assertTrue(settleUntil(10000, () -> backend("api/profile/checked_broadcasts/user?user_id=2").size() == 1));
        assertTrue(settleUntil(5000, () -> iWatch.isSelected() && !iWatch.hasOnClickListeners()));
    }

    /** The stars chosen in the rating dialog are the user's rating of the show. */
    @Test
    public void rateShow() throws Exception {
        logIn("carla", "carla-pass-3");
        VSTvShowActivity show = show(params("show_id", "7003"), "Planet Stories, every day.");

        show.findViewById(R.id.ratingbar_container).performClick();
        settle(500);
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar)).setRating(4f);

        assertTrue(settleUntil(10000, () -> backend("api/rating/shows/user?user_id=3").toString().contains("\"mark\":4")));
        assertEquals("7003", backend("api/rating/shows/user?user_id=3").get(0).get("show_id").asText());
    }

    /** Sharing sends the show's title, broadcast and landing-page link to the chosen app. */
    @Test
    public void shareShow() throws Exception {
        VSTvShowActivity show = show(params("show_id", "7001"), "Night Quiz, every day.");
        Menu menu = shadowOf(show).getOptionsMenu();
        MenuItem share = null;
        for (int i = 0; i < menu.size(); i++) if ("Share".contentEquals(menu.getItem(i).getTitle())) share = menu.getItem(i);

        show.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, share);
        Intent chooser = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Watching Night Quiz ") && text.endsWith("1_7001"));
    }

    /** The trivia teaser opens all of the show's trivia. */
    @Test
    public void triviaTeaserOpensTrivia() throws Exception {
        VSTvShowActivity show = show(params("show_id", "7001"), "Night Quiz, every day.");

        show.findViewById(R.id.trivia_teaser).performClick();
        NewsTriviaActivity trivia = follow(show);
        List<String> texts = texts(trivia.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("A fact about Night Quiz, number 1.", "A fact about Night Quiz, number 2.")));
    }

    /** A product section lists its products; a product's shop link opens in the app's web view. */
    @Test
    public void productPlacementOpensShopLink() throws Exception {
        VSTvShowActivity show = show(params("show_id", "7001"), "Night Quiz, every day.");

        tap(show, "merchandise");
        ProductPlacementActivity products = follow(show);
        assertEquals("merchandise", products.getSupportActionBar().getTitle());
        tapRow(products, "Night Quiz mug");
        tap(products, "Shop");
        Intent shop = shadowOf(products).getNextStartedActivity();
        assertEquals(VSWebViewActivity.class.getName(), shop.resolveActivity(products.getPackageManager()).getClassName());
        assertEquals(app().getString(R.string.api_host) + "pages/shop-1", shop.getBundleExtra("params").getString("url"));
    }
}
