/*
 * Opens SearchActivity through the library's search intent and types into its field with setText,
 * then waits for result rows, so searching starts from text changes with no key press. The first
 * test switches to the second tab to read person results and taps rows to follow into the show and
 * profile screens. The second test leaves the text below the minimum length and checks that Enter
 * shows the length error as a toast.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import de.quaneza.LibraryScreenTest;
import de.quaneza.R;
import de.quaneza.ui.activities.VSTvShowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen, opened by the library's search intent. */
public class SearchActivityTest extends LibraryScreenTest {

    /** Typing searches shows and persons by itself; a found show and a found person open. */
    @Test
    public void typingFindsShowsAndPersons() throws Exception {
        final SearchActivity search = start(screen(intents().getSEARCH_ACTIVITY(), new Bundle()));
        EditText field = (EditText) search.findViewById(R.id.searchField);

        // Three characters are enough to start a search.
        field.setText("Nig");
        assertTrue(settleUntil(10000, () -> texts(search.getWindow().getDecorView()).contains("Night Quiz")));
        tapRow(search, "Night Quiz");
        final VSTvShowActivity show = follow(search);
        assertTrue(settleUntil(10000, () -> texts(show.getWindow().getDecorView()).contains("Night Quiz, every day.")));

        // New text in the same field searches again; tab 1 is where person results are read.
        field.setText("carl");
        ((TabHost) search.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        assertTrue(settleUntil(10000, () -> texts(search.getWindow().getDecorView()).contains("carla")));
        tapRow(search, "carla");
        final UserProfileActivity profile = follow(search);
        assertTrue(settleUntil(10000, () -> texts(profile.getWindow().getDecorView()).contains("Comedy first.")));
    }

    /** Fewer than three characters search nothing; Enter says so. */
    @Test
    public void shortTextIsNotSearched() throws Exception {
        final SearchActivity search = start(screen(intents().getSEARCH_ACTIVITY(), new Bundle()));
        EditText field = (EditText) search.findViewById(R.id.searchField);

        field.setText("Ni");
        // A fixed wait, since there is no result to wait for, before checking that none appeared.
        settle(1500);
        assertTrue(!texts(search.getWindow().getDecorView()).contains("Night Quiz"));
        // onKeyDown is called directly with Enter to reach the explicit search path.
        search.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(search.getString(R.string.error_search_needle_length), ShadowToast.getTextOfLatestToast());
    }
}
