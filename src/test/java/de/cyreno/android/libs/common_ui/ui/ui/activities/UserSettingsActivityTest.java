/*
 * Tests UserSettingsActivity by logging in through the backend, storing the session key with
 * SessionManager and opening the settings through the application's intent helper. openSettings
 * sets the session and controller fields that toastAfter's callers, account, profile and
 * returnResult use later, so it must run first in each test. Each change goes through the
 * AlertDialog its row opens, and the outcome is read from the toast a dialog button produces. The
 * backend is then queried to confirm what was stored or left unchanged.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import de.cyreno.android.libs.clientbackend.shiny.helper.system.SessionManager;
import de.cyreno.android.libs.clientbackend.shiny.user.manager.UserPreferencesManager;
import de.cyreno.android.libs.common_ui.R;
import de.quaneza.VSApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserSettingsActivityTest extends AccountTest {

    private VSApplication app;
    /**
     * Set by openSettings; the avatar step needs it to hand the picked image back to the activity.
     */
    private ActivityController<UserSettingsActivity> settings;
    /**
     * Session key from the last openSettings call; account() and the logout check read it, so
     * before openSettings they would query with no session.
     */
    private String session;

    @Before
    public void setUp() {
        // Taken before each test, so app is always the application of the current run.
        app = (VSApplication) RuntimeEnvironment.getApplication();
    }

    /** The settings as a login opens them, with the session the login stored. */
    private Activity openSettings(String login, String pass) throws Exception {
        // The session key is stored before the activity starts, so the screen opens as the user of
        // these credentials.
        session = sessionOf(login, pass);
        new SessionManager(app).setSessionKey(session);
        Intent intent = app.getIntentHelper().getIntent(app.getIntentHelper().getUSER_SETTINGS(), app);
        // user_email goes in empty; user_id is whatever the backend reports for this session.
        intent.putExtra("user_email", "");
        intent.putExtra("user_id", backend("api/myCurrentSession?sessionkey=" + session).get("user_id").asText());
        settings = start(intent);
        // No row is tapped until the settings scroller shows.
        assertTrue(settleUntil(10000, () -> settings.get().findViewById(R.id.user_settings_scroller).isShown()));
        return settings.get();
    }

    private String toastAfter(View button) throws Exception {
        // Reset first so the awaited toast is the one this click produces; a toast left from an
        // earlier step would end the wait at once.
        ShadowToast.reset();
        button.performClick();
        assertTrue(settleUntil(10000, () -> ShadowToast.getLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    /** The account of the session, as the backend stand-in holds it. */
    private JsonNode account() throws Exception {
        return backend("api/getUserInfo?sessionkey=" + session);
    }

    private JsonNode profile() throws Exception {
        // The profile lookup needs the user id, so every profile() call first fetches the account,
        // making two backend calls.
        return backend("api/profile/basic_info/user?user_id=" + account().get("id").asText());
    }

    /** Nickname, e-mail address, password and avatar go to the backend. */
    @Test
    public void editProfile() throws Exception {
        // A newly registered account is used, so the changes below touch only it.
        backend("api/registration/cyreno?screen_name=erik&email=erik@example.org&pass=erik-pass-5");
        Activity screen = openSettings("erik@example.org", "erik-pass-5");

        screen.findViewById(R.id.nickname).performClick();
        AlertDialog edit = nextDialog(null);
        find(edit.getWindow().getDecorView(), EditText.class).setText("erik2");
        assertEquals(app.getString(R.string.user_info_change_success_screen_name), toastAfter(edit.getButton(DialogInterface.BUTTON_POSITIVE)));

        screen.findViewById(R.id.email).performClick();
        AlertDialog mail = nextDialog(edit);
        ((EditText) mail.findViewById(R.id.newEmail)).setText("erik.new@example.org");
        ((EditText) mail.findViewById(R.id.confirmPswd)).setText("erik-pass-5");
        assertEquals(app.getString(R.string.user_info_change_success_email), toastAfter(mail.getButton(DialogInterface.BUTTON_POSITIVE)));

        screen.findViewById(R.id.changePswd).performClick();
        AlertDialog pass = nextDialog(mail);
        ((EditText) pass.findViewById(R.id.oldPswd)).setText("erik-pass-5");
        ((EditText) pass.findViewById(R.id.newPswd)).setText("erik-pass-6");
        ((EditText) pass.findViewById(R.id.newPswdW)).setText("erik-pass-6");
        assertEquals(app.getString(R.string.user_info_change_success_password), toastAfter(pass.getButton(DialogInterface.BUTTON_POSITIVE)));

        screen.findViewById(R.id.quickContactBadge1).performClick();
        AlertDialog source = nextDialog(pass);
        // Item 0 starts an activity for a result, read back as the gallery request.
        shadowOf(source).clickOnItem(0);
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://org.example.gallery/pictures/8");
        // The shadow ContentResolver serves png()'s bytes for this URI, so the activity can read
        // the picked image once the result arrives.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png()));
        returnResult(settings, gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // The dialog that follows the returned image gets item 1 clicked.
        shadowOf(nextDialog(source)).clickOnItem(1);

        // The avatar arrives later than the toasts, so this waits until the stored image path
        // contains /avatars/.
        assertTrue(settleUntil(10000, () -> profile().get("image").getTextValue().contains("/avatars/")));
        assertEquals("erik2", profile().get("user_screen_name").getTextValue());
        assertEquals("erik.new@example.org", account().get("email").getTextValue());
        // Logging in with the new address and new password gives a session of the same user id,
        // showing both changes reached the same account.
        assertEquals(account().get("id").asText(), backend("api/myCurrentSession?sessionkey="
                + sessionOf("erik.new@example.org", "erik-pass-6")).get("user_id").asText());
    }

    @Test
    public void refusedChangesAreUndone() throws Exception {
        Activity screen = openSettings("ben@example.org", "ben-pass-2");
        TextView nickname = (TextView) screen.findViewById(R.id.nickname);
        nickname.performClick();
        AlertDialog edit = nextDialog(null);
        find(edit.getWindow().getDecorView(), EditText.class).setText("carla");
        assertEquals(app.getString(R.string.user_info_change_failure_screen_name), toastAfter(edit.getButton(DialogInterface.BUTTON_POSITIVE)));
        // The refused nickname change leaves the old name in the field.
        assertEquals("ben", nickname.getText().toString());

        TextView email = (TextView) screen.findViewById(R.id.email);
        email.performClick();
        AlertDialog mail = nextDialog(edit);
        ((EditText) mail.findViewById(R.id.newEmail)).setText("ben.new@example.org");
        ((EditText) mail.findViewById(R.id.confirmPswd)).setText("wrong");
        assertEquals(app.getString(R.string.user_info_change_failure_email_credentils), toastAfter(mail.getButton(DialogInterface.BUTTON_POSITIVE)));
        assertEquals("ben@example.org", email.getText().toString());

        screen.findViewById(R.id.changePswd).performClick();
        AlertDialog pass = nextDialog(mail);
        ((EditText) pass.findViewById(R.id.oldPswd)).setText("ben-pass-2");
        ((EditText) pass.findViewById(R.id.newPswd)).setText("ben-pass-3");
        ((EditText) pass.findViewById(R.id.newPswdW)).setText("ben-pass-4");
        // The two new passwords differ, so the wrong-password toast shows and the dialog stays
        // open.
        assertEquals(app.getString(R.string.password_wrong_msg), toastAfter(pass.getButton(DialogInterface.BUTTON_POSITIVE)));
        assertTrue(pass.isShowing());
        // After all three refusals the backend still holds the old nickname and address.
        assertEquals("ben", profile().get("user_screen_name").getTextValue());
        assertEquals("ben@example.org", account().get("email").getTextValue());
    }

    /** A Facebook account has no password to change. */
    @Test
    public void logout() throws Exception {
        Activity screen = openSettings("carla@example.org", "carla-pass-3");
        // This account shows no change-password row.
        assertFalse(screen.findViewById(R.id.changePswd).isShown());
        screen.findViewById(R.id.logoutBtn).performClick();
        // Logout is checked in four places: the activity finishes, the app drops its acting user,
        // the stored session key is cleared and the backend session has no user.
        assertTrue(settleUntil(10000, screen::isFinishing));
        assertFalse(app.hasActingUser());
        assertNull(new SessionManager(app).getSessionKey());
        assertTrue(backend("api/myCurrentSession?sessionkey=" + session).get("user_id").isNull());
    }

    /** Deleting asks for the password. */
    @Test
    public void deleteAccount() throws Exception {
        // A newly registered account is deleted, so no account the other tests log in with is
        // removed.
        backend("api/registration/cyreno?screen_name=dave&email=dave@example.org&pass=dave-pass-5");
        Activity screen = openSettings("dave@example.org", "dave-pass-5");
        screen.findViewById(R.id.deleteAcc).performClick();
        AlertDialog ask = nextDialog(null);
        ((EditText) ask.findViewById(R.id.pswd)).setText("wrong");
        assertEquals(app.getString(R.string.user_account_deleted_failure_credentials), toastAfter(ask.getButton(DialogInterface.BUTTON_POSITIVE)));
        // A wrong password keeps the screen open, so the delete button can be tried again.
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.deleteAcc).performClick();
        ask = nextDialog(ask);
        ((EditText) ask.findViewById(R.id.pswd)).setText("dave-pass-5");
        assertEquals(app.getString(R.string.user_account_deleted_success), toastAfter(ask.getButton(DialogInterface.BUTTON_POSITIVE)));
        assertTrue(screen.isFinishing());
        // The acting user goes away only after the screen finishes, hence the wait.
        assertTrue(settleUntil(10000, () -> !app.hasActingUser()));
        // Logging in with the deleted credentials must now give error-code 3.
        assertEquals(3, backend("api/login?login=dave@example.org&pass=dave-pass-5").get("error-code").getIntValue());
    }

    /** The web view of the Twitter login dialog once it shows. */
    private WebView twitterLoginPage() throws Exception {
        // Waits until the latest dialog holds a WebView, then looks it up again, since the wait
        // only yields a boolean.
        assertTrue(settleUntil(10000, () -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class) != null));
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
    }

    /** Twitter is disconnected and connected again; the favour and check-in repost settings are kept. */
    @Test
    public void twitterConnectionAndPreferences() throws Exception {
        Activity screen = openSettings("ben@example.org", "ben-pass-2");
        screen.findViewById(R.id.twsettings).performClick();
        AlertDialog twitter = nextDialog(null);
        // The favour option is turned on before disconnecting, so the end of the test shows it was
        // kept across the reconnect.
        twitter.findViewById(R.id.settings_favour_on_twitter_button).performClick();
        View favour = twitter.findViewById(R.id.settings_favour_tweets_setting);

        // Disconnecting hides the favour setting and clears the account's authorized flag.
        twitter.findViewById(R.id.twconnected).performClick();
        assertTrue(settleUntil(10000, () -> !favour.isShown()));
        assertFalse(account().get("is_twitter_authorized").getBooleanValue());

        twitter.findViewById(R.id.twconnected).performClick();
        // the backend's Twitter login ends at its callback, where the web view starts to load
        WebView page = twitterLoginPage();
        // The shadow WebView loads nothing, so the client's onPageStarted is called by hand with
        // the last loaded URL to let the dialog finish connecting.
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        assertTrue(settleUntil(10000, () -> ShadowToast.getLatestToast() != null));
        assertEquals(app.getString(R.string.twitter_connect_success), ShadowToast.getTextOfLatestToast());
        assertTrue(favour.isShown());
        assertTrue(account().get("is_twitter_authorized").getBooleanValue());

        screen.findViewById(R.id.iWatchOptions).performClick();
        nextDialog(twitter).findViewById(R.id.twit_repost).performClick();
        // Both preferences are read with false as default, so a missing value fails the check.
        UserPreferencesManager preferences = app.getActingUser().getPreferencesManager();
        assertTrue(preferences.getPreference(UserPreferencesManager.PREFERENCE_FIELDS.TWITTER_AUTO_FAVOR, false));
        assertTrue(preferences.getPreference(UserPreferencesManager.PREFERENCE_FIELDS.CHECKIN_SHARE_TWITTER, false));
    }

    @Test
    public void checkinRepostAsksToConnectTwitterAndStaysOffWhenCancelled() throws Exception {
        Activity screen = openSettings("anna@example.org", "anna-pass-1");
        screen.findViewById(R.id.iWatchOptions).performClick();
        AlertDialog options = nextDialog(null);
        ToggleButton repost = (ToggleButton) options.findViewById(R.id.twit_repost);
        // Turning repost on opens a confirmation; accepting it opens the login page, and
        // cancelling that page counts as a failed connection.
        repost.performClick();
        press(nextDialog(options), DialogInterface.BUTTON_POSITIVE);
        twitterLoginPage();
        ShadowDialog.getLatestDialog().cancel();

        assertTrue(settleUntil(10000, () -> ShadowToast.getLatestToast() != null));
        assertEquals(app.getString(R.string.twitter_connect_failure), ShadowToast.getTextOfLatestToast());
        // After the failure the toggle is back off, the stored preference stays false and the
        // account stays unauthorized.
        assertFalse(repost.isChecked());
        assertFalse(app.getActingUser().getPreferencesManager()
                .getPreference(UserPreferencesManager.PREFERENCE_FIELDS.CHECKIN_SHARE_TWITTER, false));
        assertFalse(account().get("is_twitter_authorized").getBooleanValue());
    }

}
