/*
 * Drives the EPG settings screen under Robolectric and checks that the saved channel choice and
 * the guide's channel list both follow the edits made on it. State is read two ways: saved() reads
 * the ids stored for the local user, and guideChannels() runs the guide's retrieval and collects
 * the ids it delivers. The work behind both is asynchronous, so each check polls with settleUntil,
 * which runs the main looper until the condition holds or the time runs out.
 */
package de.cyreno.android.libs.common_ui.ui_epg.activities;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.shiny.helper.data.ChosenEpgChannelsRetrievalHelper;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFLocalUser;
import de.cyreno.android.libs.clientbackend.shiny.user.manager.UserEpgChannelsManager;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFIntentHelper;
import de.cyreno.android.libs.common_ui.ui.CFMainApplication;
import de.quaneza.HostedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EpgSettingsActivityTest extends HostedTest {

    /** The channel ids the guide will show, in its order. */
    private static List<String> guideChannels() throws Exception {
        // Filled from the retrieval callback; the settle loop below runs the looper so that the
        // callback can post back.
        final List<String> ids = new ArrayList<>();
        new ChosenEpgChannelsRetrievalHelper(new CFLocalUser()).done(result -> {
            for (CFChannelModel channel : result) ids.add(channel.getId());
        });
        // The result of settleUntil is ignored, so a guide with no channels yields an empty list
        // after 30 s rather than a failure.
        settleUntil(30000, () -> !ids.isEmpty());
        return ids;
    }

    private static List<String> saved() {
        return new UserEpgChannelsManager(new CFLocalUser()).getChosenChannelIds(RuntimeEnvironment.getApplication());
    }

    /** Remove a channel, add it back from the dialog, move it to the top; the guide follows. */
    @Test
    public void removeAddAndReorderChannels() throws Exception {
        CFIntentHelper helper = ((CFMainApplication) RuntimeEnvironment.getApplication()).getIntentHelper();
        Intent intent = helper.getIntent(helper.getEPG_SETTINGS_ACTIVITY(), RuntimeEnvironment.getApplication());
        // Checks that the helper's intent resolves through the manifest to this activity before
        // the activity is built from it.
        assertEquals(EpgSettingsActivity.class.getName(),
                intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        final EpgSettingsActivity activity = Robolectric.buildActivity(EpgSettingsActivity.class, intent).setup().visible().get();
        // containsAll ignores order and position, so this only waits until all four names are
        // shown somewhere on the screen.
        assertTrue(settleUntil(30000, () -> texts(activity.getWindow().getDecorView()).containsAll(
                List.of("Channel One", "Second View", "Kids Corner", "Sport Plus"))));
        final DragSortListView list = (DragSortListView) activity.findViewById(android.R.id.list);

        // Removes the row at index 2, which the expected list shows to be channel "3": 1,2,3,4
        // becomes 1,2,4.
        list.removeItem(2);
        assertTrue(settleUntil(30000, () -> saved().equals(List.of("1", "2", "4"))));
        assertEquals(List.of("1", "2", "4"), guideChannels());

        activity.findViewById(R.id.add_button).performClick();
        // Gives the dialog fragment time to be committed so that it can be looked up by its tag.
        settle(500);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView choices = (ListView) dialog.getView().findViewById(android.R.id.list);
        // The removed channel, and no longer a chosen one, must be offered first in the dialog.
        assertEquals("Kids Corner", ((CFChannelModel) choices.getItemAtPosition(0)).getData().getName());
        choices.setItemChecked(0, true);
        dialog.getView().findViewById(R.id.close_button).performClick();
        // A channel added from the dialog is appended at the end: 1,2,4 becomes 1,2,4,3.
        assertTrue(settleUntil(30000, () -> saved().equals(List.of("1", "2", "4", "3"))));
        assertEquals(4, list.getInputAdapter().getCount());

        // Moves the last row to the top and shifts the others down one place: 1,2,4,3 becomes
        // 3,1,2,4.
        list.moveItem(3, 0);
        assertTrue(settleUntil(30000, () -> saved().equals(List.of("3", "1", "2", "4"))));
        assertEquals(List.of("3", "1", "2", "4"), guideChannels());
    }

    /** A chosen channel the guide no longer offers is dropped, and the choice is saved without it. */
    @Test
    public void chosenChannelThatIsGoneIsDropped() throws Exception {
        List<CFChannelModel> chosen = new ArrayList<>();
        // "99" is an id the guide does not offer, and "4" before "1" shows that the chosen order
        // is kept.
        for (String id : new String[]{"4", "99", "1"}) {
            CFChannel channel = new CFChannel();
            channel.setId(id);
            chosen.add(new CFChannelModel(channel));
        }
        new UserEpgChannelsManager(new CFLocalUser()).saveChannels(RuntimeEnvironment.getApplication(), chosen);

        // Retrieval drops "99" and keeps the chosen order.
        assertEquals(List.of("4", "1"), guideChannels());
        // Checked after retrieval because retrieval is what rewrites the stored choice without the
        // missing channel.
        assertEquals(List.of("4", "1"), saved());
    }
}
