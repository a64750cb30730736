/*
 * Drives the live TV player screen under Robolectric. open binds LiveStreamDataService and sets up
 * the activity for a channel id. agreement waits for the latest dialog, and playing reads the
 * sticky stream-state event from the process-wide event bus. The tests accept or refuse that
 * dialog, then wait for playback, for the error view or for the activity to finish. leave tears
 * down the screen and the service after every test, so open must have set both fields.
 */
package de.cyreno.android.libs.common_ui.livetv.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamDataService;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamEvents;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamState;
import de.quaneza.HostedTest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LiveStreamPlayerActivityTest extends HostedTest {

    private LiveStreamDataService service;
    private ActivityController<LiveStreamPlayerActivity> controller;

    private LiveStreamPlayerActivity open(String channelId) {
        // The service is kept in a field so leave can destroy it after the test.
        service = bindOwnService(LiveStreamDataService.class);
        controller = Robolectric.buildActivity(LiveStreamPlayerActivity.class,
                LiveStreamPlayerActivity.getStartIntent(RuntimeEnvironment.getApplication(), channelId)).setup();
        return controller.get();
    }

    /** The live TV's event bus lives in the process, so each screen and its service are left before the next test. */
    @After
    public void leave() {
        // Takes the activity through pause, stop and destroy in lifecycle order before the service
        // is destroyed.
        controller.pause().stop().destroy();
        service.onDestroy();
    }

    static AlertDialog agreement() throws Exception {
        // Waits for any dialog to appear and treats the latest one as the agreement, without
        // checking what it says.
        assertTrue(settleUntil(30000, () -> ShadowDialog.getLatestDialog() != null));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static boolean playing() {
        // The sticky event holds the last posted state, so this reads the current state even when
        // it was posted earlier; null means nothing has been posted yet.
        LiveStreamEvents.StreamStateChangeEvent state = LiveStreamEvents.EVENT_BUS.getStickyEvent(LiveStreamEvents.StreamStateChangeEvent.class);
        return state != null && state.getStreamState() == LiveStreamState.PLAYING;
    }

    /** After the agreement and the pre-roll (no ad here) the free channel's DASH stream plays. */
    @Test
    public void freeChannelPlaysAfterAgreementAndPreRoll() throws Exception {
        final LiveStreamPlayerActivity activity = open("1");
        agreement().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 60 s because playback only follows the agreement and the pre-roll.
        assertTrue(settleUntil(60000, LiveStreamPlayerActivityTest::playing));
        ViewGroup player = (ViewGroup) activity.findViewById(R.id.playerContainer);
        // The player container must be shown and hold a SurfaceView as its first child.
        assertTrue(player.isShown() && player.getChildAt(0) instanceof SurfaceView);
        assertFalse(activity.findViewById(R.id.errorContainer).isShown());
    }

    /** The licence server refuses the protected channel's keys; the screen shows its error. */
    @Test
    public void refusedLicenceEndsInError() throws Exception {
        final LiveStreamPlayerActivity activity = open("4");
        agreement().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The error container must appear, with a message that is not empty.
        assertTrue(settleUntil(60000, () -> activity.findViewById(R.id.errorContainer).isShown()));
        assertFalse(((TextView) activity.findViewById(R.id.errorMessage)).getText().toString().isEmpty());
        // The stream must not have reached the playing state.
        assertFalse(playing());
    }

    /** Without the agreement there is no live TV. */
    @Test
    public void rejectedAgreementClosesPlayer() throws Exception {
        LiveStreamPlayerActivity activity = open("1");
        // Refusing the agreement must finish the activity within 5 s.
        agreement().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(settleUntil(5000, activity::isFinishing));
    }
}
