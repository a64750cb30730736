/*
 * Drives the friend-invitation screens end to end under Robolectric against the backend named by
 * the app's configuration. It registers this install with InvitationManager, opens
 * FriendInvitationActivity, waits for its invitation link, and checks the progress text and that
 * the share chooser carries the same link. A second install, created with TrackAppInstallCall
 * under another device id, supplies a friend's referral link. That link is then redeemed twice
 * through FriendInvitationRedeemActivity, built both times from the same manual-share intent: the
 * first redeem closes the screen with a success toast, the second keeps it open with a refusal
 * toast.
 */
package de.cyreno.android.libs.common_ui.ui.activities;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.TrackAppInstallCall;
import de.cyreno.android.libs.clientbackend.shiny.data.CFInstall;
import de.cyreno.android.libs.clientbackend.tracking.InvitationManager;
import de.cyreno.android.libs.common_ui.R;
import de.quaneza.HostedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendInvitationActivityTest extends HostedTest {

    /**
     * The referral link and progress, shared; a friend's link redeemed by hand, once.
     * This app has the invitation feature off (bool feature_friend_invitation), so the test
     * registers the install as the library does at app start when it is on.
     */
    @Test
    public void inviteFriendsAndRedeemByHand() throws Exception {
        // Runs before the activity is built, so the install is registered before the screen loads
        // its link.
        InvitationManager.getInstance(RuntimeEnvironment.getApplication()).onAppCreated(RuntimeEnvironment.getApplication());
        final FriendInvitationActivity activity = Robolectric.buildActivity(FriendInvitationActivity.class,
                FriendInvitationActivity.getStartIntent(RuntimeEnvironment.getApplication())).setup().visible().get();
        final TextView link = (TextView) activity.findViewById(R.id.invitation_url);
        // The link is loaded asynchronously, so the test waits until the view is shown rather than
        // reading text that may still be empty.
        assertTrue(settleUntil(30000, link::isShown));
        assertTrue(link.getText().toString().matches("Your invitation link: http://\\S+/pages/invite-\\w+"));
        assertEquals("You have unlocked 0 weeks of 20 weeks.", ((TextView) activity.findViewById(R.id.progress_text)).getText().toString());
        activity.findViewById(R.id.button_share).performClick();
        // The share button starts a chooser, and the actual share intent travels inside it as its
        // EXTRA_INTENT extra.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Cutting the 22-character label "Your invitation link: " leaves only the URL, which must
        // end the shared text.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(link.getText().toString().substring("Your invitation link: ".length())));

        // The one-element array lets the asynchronous done callback store a value that the waiting
        // condition below can read.
        final String[] friendsLink = new String[1];
        new TrackAppInstallCall(RuntimeEnvironment.getApplication(), "friend-device").post().done(response ->
                friendsLink[0] = JSONUtils.parseJsonObject(response.getContent(), CFInstall.SingleWrapper.class).install.getReferral_url());
        assertTrue(settleUntil(30000, () -> friendsLink[0] != null));

        // The manual-share button starts the redeem screen, and that started intent is reused for
        // both redeem attempts.
        activity.findViewById(R.id.manual_share).performClick();
        Intent manual = shadowOf(activity).getNextStartedActivity();
        FriendInvitationRedeemActivity redeem = Robolectric.buildActivity(FriendInvitationRedeemActivity.class, manual).setup().get();
        ((EditText) redeem.findViewById(R.id.link_input)).setText(friendsLink[0]);
        redeem.findViewById(R.id.button_redeem).performClick();
        // A successful redeem finishes the redeem screen, which is what this waits for.
        assertTrue(settleUntil(30000, redeem::isFinishing));
        assertEquals(redeem.getString(R.string.friend_invitation_redeem_success), ShadowToast.getTextOfLatestToast());

        // A fresh redeem screen with the same link must be refused: the toast carries that refusal
        // text and the screen stays open.
        FriendInvitationRedeemActivity again = Robolectric.buildActivity(FriendInvitationRedeemActivity.class, manual).setup().get();
        ((EditText) again.findViewById(R.id.link_input)).setText(friendsLink[0]);
        again.findViewById(R.id.button_redeem).performClick();
        assertTrue(settleUntil(30000, () -> "invitation already redeemed".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!again.isFinishing());
    }
}
