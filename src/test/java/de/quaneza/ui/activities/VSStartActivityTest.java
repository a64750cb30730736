/*
 * The start activity is driven through its lifecycle by hand. Create and start alone leave the
 * splash fragment in the content container, and only resume and visible let the app initialize and
 * replace it with the tabbed home. The test then checks the home's tab labels and that the
 * toolbar's notifications item starts the notifications screen.
 */
package de.quaneza.ui.activities;

import android.os.Looper;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import de.quaneza.HostedTest;
import de.quaneza.R;
import de.quaneza.ui.fragments.VSSplashFragment;
import de.quaneza.ui.fragments.VSTabControllerFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VSStartActivityTest extends HostedTest {

    /**
     * The splash shows until the app has initialized, then the tabbed home with the highlights;
     * its options menu opens the notification settings.
     */
    @Test
    public void startShowsSplashThenTabbedHomeWithHighlights() throws Exception {
        ActivityController<VSStartActivity> controller = Robolectric.buildActivity(VSStartActivity.class).create().start();
        final VSStartActivity activity = controller.get();
        // Idling the main looper runs the work posted during create, so the splash fragment's
        // transaction has committed before the container is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof VSSplashFragment);

        controller.resume().visible();
        // The wait polls for a highlight's title rather than for the tab fragment, so the home's
        // content has loaded too; the limit is two minutes.
        assertTrue(settleUntil(120000, () -> texts(activity.getWindow().getDecorView())
                .contains("Harbor Lights Music – Episode 3")));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof VSTabControllerFragment);
        List<String> texts = texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Highlights", "Favourites", "Channels", "Upgrade")));

        // performIdentifierAction returns true only when the menu holds the item and its action
        // was handled.
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_notifications, 0));
        // The shadow records started activities instead of launching them; the next one is the
        // notifications screen.
        assertEquals(VSNotificationsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
