/*
 * The video detail screen is tested on a portrait phone-sized screen, reached as a video row
 * reaches it, through the app's intent helper. The controller field keeps the open activity's
 * controller so tests can pause, stop, restart and reconfigure it. View counts are read from the
 * backend's list endpoint to check that playback counts once. Ads are simulated by swapping the
 * video fragment's ad delegate by reflection. Screens the activity starts are built from their
 * recorded intents.
 */
package de.quaneza.ui.activities.video;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import org.codehaus.jackson.map.ObjectMapper;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.time.Duration;
import java.util.List;

import de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager.AdvertisementSettingsManager;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.common_ui.ui.advertisement.VideoAdDelegate;
import de.cyreno.android.libs.common_ui.ui.ui.activities.AuthorizationActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.CommentWriteActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.LoginPageActivity;
import de.quaneza.HostedTest;
import de.quaneza.R;
import de.quaneza.VSApplication;
import de.quaneza.ui.activities.VSCommentDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 360x640 dp portrait screen; the fullscreen test adds "+land" to it to turn the device.
 */
@Config(qualifiers = "w360dp-h640dp")
public class VSVideoDetailActivityTest extends HostedTest {

    /**
     * Set by openVideo and used afterwards for lifecycle steps and configuration changes on that
     * same activity.
     */
    private ActivityController<VSVideoDetailActivity> controller;

    /** Opens the video screen as a video row does: the helper's screen name and params{video_id}. */
    private VSVideoDetailActivity openVideo(String videoId, final String shownText) throws Exception {
        VSApplication app = (VSApplication) RuntimeEnvironment.getApplication();
        // screen builds an intent from the helper's screen name with a params bundle under the
        // video id key.
        Intent intent = screen(app.getIntentHelper().getVS_VIDEO_ACTIVITY(), params(CFBundleHelper.KEY_VIDEO_ID, videoId));
        intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        controller = Robolectric.buildActivity(VSVideoDetailActivity.class, intent).setup().visible();
        final VSVideoDetailActivity activity = controller.get();
        // Waits until shownText appears anywhere in the window, which marks the video's data as
        // loaded.
        assertTrue(settleUntil(20000, () -> texts(activity.getWindow().getDecorView()).contains(shownText)));
        return activity;
    }

    /** The views the backend stand-in counts for a video. */
    private static int views(String videoId) throws Exception {
        String host = RuntimeEnvironment.getApplication().getString(R.string.api_host);
        // Reads the JSON array the list endpoint returns for the id and takes the first element's
        // "views" as an int; the request goes straight to api_host.
        return new ObjectMapper().readTree(new URL(host + "api/list/YoutubeVideos?ids=" + videoId)).get(0).get("views").asInt();
    }

    /** The YouTube video is cued with its data and comments; playing counts one view, once. */
    @Test
    public void watchingAYouTubeVideoCountsOneView() throws Exception {
        final VSVideoDetailActivity activity = openVideo("5101", "yt000005101");
        final View root = activity.getWindow().getDecorView();
        // The comments load separately from the video's data, so "First!" is awaited before the
        // texts are collected.
        assertTrue(settleUntil(10000, () -> texts(root).contains("First!")));
        List<String> texts = texts(root);
        assertTrue(texts.toString(), texts.containsAll(List.of("Harbor Lights Music – Sunset 1", "Harbor Lights Music",
                "Published 01.12.2026", " 14:28 ", "Love the harbour view.")));

        final int before = views("5101");
        // The YouTube player is found by the video id it shows as its text.
        View player = viewWithText(root, "yt000005101");
        player.performClick();
        // The first click must raise the count by exactly one.
        assertTrue(settleUntil(5000, () -> views("5101") == before + 1));
        // The second click is followed by a second's settle so a wrongly sent count would already
        // have arrived before the count is checked unchanged.
        player.performClick();
        settle(1000);
        assertEquals(before + 1, views("5101"));
    }

    /** A video not on YouTube asks for a pre-roll; with no ad it plays at once and counts a view. */
    @Test
    public void aVideoViewPlaysAfterThePreRollFindsNoAd() throws Exception {
        VSVideoDetailActivity activity = openVideo("5053", "Goal Line Daily – Episode 3");
        final VideoView video = (VideoView) activity.findViewById(R.id.video);
        View playButton = activity.findViewById(R.id.btn_action);
        // The play button gets its listener only once the video has loaded; clicking earlier would
        // do nothing.
        assertTrue(settleUntil(5000, playButton::hasOnClickListeners));
        final int before = views("5053");

        playButton.performClick();
        // The URI is set only after the pre-roll request ends with no ad.
        assertTrue(settleUntil(5000, () -> shadowOf(video).getVideoURIString() != null));
        // The file URL is api_host plus media/video-<id>.mp4.
        assertEquals(activity.getString(R.string.api_host) + "media/video-5053.mp4", shadowOf(video).getVideoURIString());
        // The shadowed VideoView never prepares on its own; invoking its prepared listener is what
        // starts playback.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(video.isPlaying());
        // The poster view must be hidden once the video plays.
        assertFalse("the poster covers the playing video", activity.findViewById(R.id.iv_video).isShown());
        assertTrue(settleUntil(5000, () -> views("5053") == before + 1));
    }

    /** Once a pre-roll was shown, playing on after a pause shows none again. */
    @Test
    public void aShownPreRollIsNotShownAgainAfterAPause() throws Exception {
        VSVideoDetailActivity activity = openVideo("5053", "Goal Line Daily – Episode 3");
        final VideoView video = (VideoView) activity.findViewById(R.id.video);
        View playButton = activity.findViewById(R.id.btn_action);
        assertTrue(settleUntil(5000, playButton::hasOnClickListeners));
        // A one-element array lets the anonymous delegate count its calls.
        final int[] shown = new int[1];
        // an ad server that has an ad, which only the test gives
        VideoAdDelegate adServerWithAnAd = new VideoAdDelegate(AdvertisementSettingsManager.AD_TYPE.VIDEOPLAYER_VIDEO,
                R.string.dfp_preroll_video_mediation_id) {
            {
                // The instance initializer enables video ads on this delegate.
                isVideoAdEnabled = true;
            }

            @Override
            public Promise<Boolean, Exception, Void> showAdvertisement(FragmentActivity activity) {
                shown[0]++;
                // Resolving at once with true acts as an ad that was shown and ended.
                return new DeferredObject<Boolean, Exception, Void>().resolve(true);
            }
        };
        // The delegate lives in the fragment inside video_container, a child of the content
        // fragment; the field name "videoAdDelegate" must match that fragment's field.
        ReflectionHelpers.setField(activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .getChildFragmentManager().findFragmentById(R.id.video_container), "videoAdDelegate", adServerWithAnAd);

        playButton.performClick();
        assertTrue(settleUntil(5000, () -> shadowOf(video).getVideoURIString() != null));
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        // Play, prepared, then this click pauses the video.
        playButton.performClick();
        assertFalse(video.isPlaying());
        // Playing on after the pause must not call showAdvertisement again, so the count stays at
        // one.
        playButton.performClick();
        settle(500);
        assertEquals(1, shown[0]);
    }

    /** The player's fullscreen control and turning the device both give the video the whole screen. */
    @Test
    public void fullscreenByThePlayerControlAndByTurningTheDevice() throws Exception {
        VSVideoDetailActivity activity = openVideo("5102", "yt000005102");
        View content = activity.findViewById(R.id.content);
        // The player's fullscreen control is found by its "[ ]" text.
        View control = viewWithText(activity.getWindow().getDecorView(), "[ ]");

        control.performClick();
        // Fullscreen hides the content below the player and requests landscape; the second click
        // restores both.
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        control.performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // "+land" adds landscape to the current qualifiers, and configurationChange delivers the
        // new configuration.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        // The same instance means the activity handled the change itself instead of being
        // recreated.
        assertTrue(controller.get() == activity);
        assertEquals(View.GONE, content.getVisibility());
    }

    /** "more" opens the video's own page with its whole description. */
    @Test
    public void moreShowsTheWholeVideo() throws Exception {
        VSVideoDetailActivity activity = openVideo("5103", "yt000005103");
        activity.findViewById(R.id.btn_more).performClick();
        Intent more = started(activity);
        assertEquals(VSVideoMoreActivity.class.getName(), more.getComponent().getClassName());

        final VSVideoMoreActivity moreActivity = Robolectric.buildActivity(VSVideoMoreActivity.class, more).setup().visible().get();
        assertTrue(settleUntil(10000, () -> texts(moreActivity.getWindow().getDecorView())
                .contains("Episode. Video 3 of Harbor Lights Music.")));
        List<String> texts = texts(moreActivity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Harbor Lights Music – Episode 3", "Harbor Lights Music",
                "Published 29.11.2026", " 08:19 ")));
    }

    /** Logged out, writing asks to log in first; logged in, the comment is sent and shows in the stream. */
    @Test
    public void writeACommentAfterLoggingIn() throws Exception {
        // Logged out, the screen still shows "Write a comment".
        final VSVideoDetailActivity activity = openVideo("5104", "Write a comment");
        activity.findViewById(R.id.action_btn_new_comment).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.loginRequiredCommentCreation)));
        // The dialog's positive button starts the login page; pausing and stopping acts as leaving
        // the video screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(200);
        controller.pause().stop();

        // Robolectric launches nothing, so each screen of the login flow is built from the intent
        // the previous one started.
        LoginPageActivity loginPage = Robolectric.buildActivity(LoginPageActivity.class, started(activity)).setup().get();
        loginPage.findViewById(R.id.loginbutton).performClick();
        Intent authorization = started(loginPage);
        AuthorizationActivity login = Robolectric.buildActivity(AuthorizationActivity.class, authorization).setup().visible().get();
        settle(500);
        ((EditText) login.findViewById(R.id.emaillogin)).setText("anna@example.org");
        ((EditText) login.findViewById(R.id.passwordlogin)).setText("anna-pass-1");
        login.findViewById(R.id.loginbtn).performClick();
        final VSApplication app = (VSApplication) activity.getApplication();
        // Logging in succeeded once the app has an acting user.
        assertTrue(settleUntil(10000, app::hasActingUser));
        // Restarting and resuming returns to the video screen as the user would.
        controller.restart().resume();
        settle(1000);

        activity.findViewById(R.id.action_btn_new_comment).performClick();
        controller.pause().stop();
        // Logged in, the same button now starts the comment writer.
        final CommentWriteActivity write = Robolectric.buildActivity(CommentWriteActivity.class, started(activity)).setup().visible().get();
        settle(1000);
        ((EditText) write.findViewById(R.id.comment_write_comment_text)).setText("Watched it twice.");
        write.findViewById(R.id.comment_write_send_button).performClick();
        // The writer finishing means the comment was sent.
        assertTrue(settleUntil(10000, write::isFinishing));
        controller.restart().resume();
        // the stream refreshes every 30 s, and drops a refresh asked for while another load runs
        assertTrue(settleUntil(20000, () -> {
            // Each poll moves the main looper's clock on five seconds, so the 30 s refresh fires
            // within the 20 s wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return texts(activity.getWindow().getDecorView()).contains("Watched it twice.");
        }));
    }

    /** The screen the activity started last, resolved as Android does. */
    private static Intent started(android.app.Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity is read once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Setting the resolved component lets callers compare getComponent's class name.
        intent.setComponent(intent.resolveActivity(activity.getPackageManager()));
        return intent;
    }

    /** Tapping a comment of the video opens the app's comment details. */
    @Test
    public void aCommentOpensItsDetails() throws Exception {
        VSVideoDetailActivity activity = openVideo("5101", "First!");
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The comment is searched by its id, since its position in the list depends on the loaded
        // stream.
        int position = 0;
        while (!"30048".equals(((de.cyreno.android.libs.clientbackend.core.data.CFComment) list.getItemAtPosition(position)).getId())) position++;
        // getChildAt takes an index among the visible rows, so the adapter position is offset by
        // the first visible one.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));

        Intent details = started(activity);
        assertEquals(VSCommentDetailActivity.class.getName(), details.getComponent().getClassName());
        final VSCommentDetailActivity detailActivity = Robolectric.buildActivity(VSCommentDetailActivity.class, details).setup().visible().get();
        assertTrue(settleUntil(10000, () -> texts(detailActivity.getWindow().getDecorView()).contains("First!")));
        // The details screen not finishing means it found the comment it was opened for.
        assertFalse(detailActivity.isFinishing());
    }
}
