package de.quaneza.ui.activities;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.cyreno.android.libs.clientbackend.core.data.CFComment;
import de.quaneza.LibraryScreenTest;
import de.quaneza.R;
import de.quaneza.ui.fragments.VSPublisherDetailFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A show's comment stream: the chat tab of a publisher's page, opened as the directory opens it. */
public class PublisherCommentStreamTest extends LibraryScreenTest {

    private static ListView stream(View view) {
        if (view instanceof ListView && ((ListView) view).getItemAtPosition(((ListView) view).getHeaderViewsCount()) instanceof CFComment) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = stream(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> comments(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof CFComment) texts.add(((CFComment) list.getItemAtPosition(i)).getText());
        }
        return texts;
    }

    /** Whether the shown row with the text shows the conversation icon. */
    private static boolean conversationIcon(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) return row.findViewById(R.id.conversation).getVisibility() == View.VISIBLE;
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * The chat shows the newest 20 comments and the older ones at the end of the list; a
     * comment written meanwhile comes in with the next refresh, announced when the reader has
     * scrolled down.
     */
    @Test
    public void streamPagesRefreshesAndAnnouncesNewComments() throws Exception {
        final VSPublisherActivity publisher = start(VSPublisherActivity.getStartIntent(app(), "101"));
        ((ViewPager) publisher.findViewById(R.id.main_tab_pager)).setCurrentItem(VSPublisherDetailFragment.TAB_CHAT);
        assertTrue(settleUntil(10000, () -> stream(publisher.getWindow().getDecorView()) != null));
        final ListView list = stream(publisher.getWindow().getDecorView());
        assertEquals(20, comments(list).size());
        assertEquals("Comment 1 on Harbor Lights: great session!", comments(list).get(0));
        // the conversation icon marks answers (and answered comments) only
        assertFalse(conversationIcon(list, "Comment 1 on Harbor Lights: great session!"));
        assertTrue(conversationIcon(list, "Agreed with that."));

        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        assertTrue(settleUntil(10000, () -> comments(list).size() == 26));
        assertTrue(comments(list).contains("Comment 25 on Harbor Lights: great session!"));

        String session = backend("api/login?login=ben&pass=ben-pass-2").get("session_key").asText();
        backend("api/commentCreateNew?id=9101&text=" + URLEncoder.encode("Just joined!", "UTF-8") + "&sessionkey=" + session);
        list.setSelection(5);
        // the stream refreshes every 30 s, and drops a refresh asked for while another load runs
        assertTrue(settleUntil(20000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return "Just joined!".equals(comments(list).get(0));
        }));
        assertEquals("1 new comments", ShadowToast.getTextOfLatestToast());
    }
}
