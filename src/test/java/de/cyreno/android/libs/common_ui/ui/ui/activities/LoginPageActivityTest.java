/*
 * Tests the login page as a logged-out user reaches it: the onboarding pager, e-mail login,
 * refused logins, password recovery and an unactivated account. Before each test a plain host
 * activity shows CFUIHelper's login dialog, and its positive button starts LoginPageActivity,
 * which becomes page. The page's login button starts AuthorizationActivity for a result; auth and
 * authStarted keep that controller and intent so the result can later be returned to page.
 * Failures are read from the next alert dialog, and the logged-in state from the VSApplication's
 * acting user.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.ui.CFUIHelper;
import de.quaneza.VSApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginPageActivityTest extends AccountTest {

    private VSApplication app;
    private ActivityController<LoginPageActivity> page;
    private ShadowActivity.IntentForResult authStarted;
    private ActivityController<AuthorizationActivity> auth;

    @Before
    public void openLoginPrompt() throws Exception {
        app = (VSApplication) RuntimeEnvironment.getApplication();
        // the prompt a screen shows to a logged-out user, which opens the login page
        Activity host = Robolectric.setupActivity(Activity.class);
        // The host activity only serves as the prompting screen; its started intent is the login
        // page.
        CFUIHelper.displayLoginDialog(host, app.getIntentHelper(), R.string.loginRequiredCommentCreation);
        press(nextDialog(null), DialogInterface.BUTTON_POSITIVE);
        page = start(shadowOf(host).getNextStartedActivity());
    }

    /**
     * Opens the login form as the page starts it, submits the e-mail and password, and waits for
     * the first dialog after the press, for logins that answer with one.
     */
    private AlertDialog logIn(String email, String pass) throws Exception {
        page.get().findViewById(R.id.loginbutton).performClick();
        authStarted = shadowOf(page.get()).getNextStartedActivityForResult();
        auth = start(authStarted.intent, page.get());
        ((EditText) auth.get().findViewById(R.id.emaillogin)).setText(email);
        ((EditText) auth.get().findViewById(R.id.passwordlogin)).setText(pass);
        auth.get().findViewById(R.id.loginbtn).performClick();
        return nextDialog(null);
    }

    /** The onboarding pages above the login and register buttons. */
    @Test
    public void onboardingPagesAboveLoginAndRegister() throws Exception {
        ViewPager pager = (ViewPager) page.get().findViewById(R.id.pager);
        // The pager holds three pages; moving to index 2 and settling lets the page change take
        // effect before it is checked.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        settle(200);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(texts(page.get().getWindow().getDecorView()).containsAll(
                java.util.List.of(app.getString(R.string.layout_login_button), app.getString(R.string.layout_register_button))));
    }

    /** E-mail and password log the user in; the login page closes and the prompting screen goes on. */
    @Test
    public void loginWithEmailAndPassword() throws Exception {
        page.get().findViewById(R.id.loginbutton).performClick();
        authStarted = shadowOf(page.get()).getNextStartedActivityForResult();
        auth = start(authStarted.intent, page.get());
        ((EditText) auth.get().findViewById(R.id.emaillogin)).setText("anna@example.org");
        ((EditText) auth.get().findViewById(R.id.passwordlogin)).setText("anna-pass-1");
        auth.get().findViewById(R.id.loginbtn).performClick();

        // A successful login finishes the authorization screen.
        assertTrue(settleUntil(10000, () -> auth.get().isFinishing()));
        assertEquals("anna", app.getActingUser().getModel().getData().getUser_screen_name());
        // the prompting screen goes on, so the profile doesn't open
        for (Intent started; (started = shadowOf(auth.get()).getNextStartedActivity()) != null; ) {
            assertFalse(started.getAction().endsWith(UserSettingsActivity.class.getSimpleName()));
        }
        // Returning auth's result to the login page makes it finish, as the prompting screen
        // expects.
        returnResult(page, authStarted, shadowOf(auth.get()).getResultCode(), null);
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void refusedLoginShowsWhyAndStaysLoggedOut() throws Exception {
        // An address with no dot in its domain is answered with the wrong_email message.
        AlertDialog error = logIn("anna@example", "anna-pass-1");
        assertEquals(app.getString(R.string.wrong_email), message(error));

        ((EditText) auth.get().findViewById(R.id.emaillogin)).setText("anna@example.org");
        ((EditText) auth.get().findViewById(R.id.passwordlogin)).setText("wrong");
        auth.get().findViewById(R.id.loginbtn).performClick();
        // The wrong password yields a new dialog, different from the previous error, with the
        // error3 message, while the screen stays open and no user is set.
        assertEquals(app.getString(R.string.error3), message(nextDialog(error)));
        assertFalse(auth.get().isFinishing());
        assertFalse(app.hasActingUser());
    }

    @Test
    public void forgottenPasswordSendsRecoveryMail() throws Exception {
        page.get().findViewById(R.id.loginbutton).performClick();
        auth = start(shadowOf(page.get()).getNextStartedActivityForResult().intent, page.get());
        ((EditText) auth.get().findViewById(R.id.emaillogin)).setText("ben@example.org");
        auth.get().findViewById(R.id.passwordforgot).performClick();
        AlertDialog ask = nextDialog(null);
        // The recovery dialog is prefilled with the address typed in the login form.
        assertEquals("ben@example.org", find(ask.getWindow().getDecorView(), EditText.class).getText().toString());
        press(ask, DialogInterface.BUTTON_POSITIVE);
        AlertDialog sent = nextDialog(ask);
        assertEquals(app.getString(R.string.pswd_sent_message), message(sent));

        auth.get().findViewById(R.id.passwordforgot).performClick();
        // A second request, with an address the backend does not know, gets its own error dialog.
        ask = nextDialog(sent);
        find(ask.getWindow().getDecorView(), EditText.class).setText("nobody@example.org");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.error_password_recovery_unknown_email), message(nextDialog(ask)));
    }

    @Test
    public void accountNotActivatedOffersActivationMail() throws Exception {
        // dora's account exists but is not activated; confirming sends an activation mail, and the
        // user stays logged out.
        AlertDialog notActivated = logIn("dora@example.org", "dora-pass-4");
        assertEquals(app.getString(R.string.accountNotActivated), message(notActivated));
        press(notActivated, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.acc_activation_message), message(nextDialog(notActivated)));
        assertFalse(app.hasActingUser());
    }
}
