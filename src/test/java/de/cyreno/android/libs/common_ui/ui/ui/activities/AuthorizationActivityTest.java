/*
 * Tests the account screens: registration with a gallery picture passed through a crop app,
 * refusal of mismatched passwords and of a taken e-mail, Facebook web login with its success,
 * cancel and network-failure outcomes, and the terms and privacy links. Each test opens
 * AuthorizationActivity through the app's IntentHelper. It follows the activities that screen
 * starts with AccountTest.start and hands their results back with returnResult, so results arrive
 * in the order Android delivers them. Outcomes are checked on the screens, in dialogs and toasts,
 * and through GET requests to the backend. The facebookStarted and facebook fields carry state
 * from facebookLoginPage to facebookReturns, so facebookReturns needs an earlier facebookLoginPage
 * call in the same test.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import de.cyreno.android.libs.common_ui.R;
import de.quaneza.VSApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuthorizationActivityTest extends AccountTest {

    /**
     * Set in setUp; the cast there requires the application under test to be a VSApplication.
     */
    private VSApplication app;
    /**
     * Set by authorization(), and read by fillRegistration, confirmAndAcceptTerms and the Facebook
     * helpers, so authorization must be called first.
     */
    private ActivityController<AuthorizationActivity> auth;

    @Before
    public void setUp() {
        app = (VSApplication) RuntimeEnvironment.getApplication();
        // the installer grants the manifest's normal permissions
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    /** The screen as the login page's buttons open it. */
    private ActivityController<AuthorizationActivity> authorization(int type) throws Exception {
        // The intent comes from the app's own IntentHelper, so the test starts the screen exactly
        // as the app's code would; start resolves it through the package manager.
        Intent intent = app.getIntentHelper().getIntent(app.getIntentHelper().getAUTHORIZATION_ACTIVITY(), app);
        // The type chooses the form shown, here LoginPageActivity.REGISTER or
        // LoginPageActivity.LOGIN.
        intent.putExtra("type", type);
        intent.putExtra("action", false);
        return auth = start(intent);
    }

    /**
     * Needs authorization() to have built auth; it only fills the four registration fields and
     * presses nothing.
     */
    private void fillRegistration(String name, String email, String pass, String repeat) {
        ((EditText) auth.get().findViewById(R.id.nameregister)).setText(name);
        ((EditText) auth.get().findViewById(R.id.emailregister)).setText(email);
        ((EditText) auth.get().findViewById(R.id.passwordregister)).setText(pass);
        ((EditText) auth.get().findViewById(R.id.passwordrepeat)).setText(repeat);
    }

    /** Confirms the e-mail address and accepts the terms; returns the dialog that follows. */
    private AlertDialog confirmAndAcceptTerms() throws Exception {
        auth.get().findViewById(R.id.kontoregister).performClick();
        AlertDialog confirm = nextDialog(null);
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        // Pressing positive on the confirm dialog starts AgreementActivity for a result.
        ShadowActivity.IntentForResult terms = shadowOf(auth.get()).getNextStartedActivityForResult();
        // Passing auth as the caller sets the calling activity, so the agreement screen can set a
        // result for it.
        ActivityController<AgreementActivity> agreement = start(terms.intent, auth.get());
        agreement.get().findViewById(R.id.acceptbutton).performClick();
        // The agreement's own result code goes back to auth, which resumes and registers; the
        // following dialog, a different one from confirm, is the outcome returned to the caller.
        returnResult(auth, terms, shadowOf(agreement.get()).getResultCode(), null);
        return nextDialog(confirm);
    }

    /** Name, e-mail, password and a cropped gallery picture make an account, once the terms are accepted. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registerWithCroppedAvatar() throws Exception {
        authorization(LoginPageActivity.REGISTER);
        fillRegistration("erik", "erik@example.org", "erik-pass-5", "erik-pass-5");

        // The avatar badge opens a source dialog; its first item starts a picture pick for a
        // result.
        auth.get().findViewById(R.id.quickContactBadge2).performClick();
        AlertDialog source = nextDialog(null);
        shadowOf(source).clickOnItem(0);
        ShadowActivity.IntentForResult gallery = shadowOf(auth.get()).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://org.example.gallery/pictures/7");
        // Registers a 64x48 PNG for the picked URI, so the screen reads real image bytes when it
        // opens that URI.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png()));
        Intent crop = new Intent("com.android.camera.action.CROP").setType("image/*");
        ResolveInfo cropApp = new ResolveInfo();
        cropApp.activityInfo = new ActivityInfo();
        cropApp.activityInfo.packageName = "org.example.crop";
        cropApp.activityInfo.name = "org.example.crop.CropActivity";
        cropApp.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(crop, cropApp);
        // After the gallery result a new dialog appears; its first item starts the crop for a
        // result, and that crop must carry the picked URI.
        returnResult(auth, gallery, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(nextDialog(source)).clickOnItem(0);
        ShadowActivity.IntentForResult cropping = shadowOf(auth.get()).getNextStartedActivityForResult();
        assertEquals(picked, cropping.intent.getData());
        // A 300x300 solid red bitmap is returned in the "data" extra, as a crop app's result.
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        returnResult(auth, cropping, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // The avatar is chosen before the terms step, so the registration sent afterwards includes
        // it.
        AlertDialog complete = confirmAndAcceptTerms();
        assertEquals(app.getString(R.string.dialog_registration_complete_message), message(complete));
        press(complete, DialogInterface.BUTTON_POSITIVE);
        assertTrue(auth.get().isFinishing());
        // After the completion dialog the screen finishes and starts an activity whose action ends
        // with "AuthorizationActivity".
        assertTrue(shadowOf(auth.get()).getNextStartedActivity().getAction().endsWith("AuthorizationActivity"));

        JsonNode user = backendUser("erik@example.org", "erik-pass-5");
        assertEquals("erik", user.get("user_screen_name").getTextValue());
        BufferedImage avatar = ImageIO.read(new URL(user.get("image").getTextValue()));
        // The stored avatar is 640 wide although the crop returned 300, so the center pixel at
        // (320,320) is the one checked.
        assertEquals(640, avatar.getWidth());
        int rgb = avatar.getRGB(320, 320);
        // The shifts split ARGB into channels, e.g. 0xFFFF0000 gives red 255, green 0 and blue 0;
        // the bounds of over 200 and under 60 allow for image compression.
        assertTrue("the cropped picture: " + Integer.toHexString(rgb), (rgb >> 16 & 0xff) > 200 && (rgb >> 8 & 0xff) < 60 && (rgb & 0xff) < 60);
    }

    @Test
    public void registrationRefusesMismatchedPasswordsAndTakenEmail() throws Exception {
        authorization(LoginPageActivity.REGISTER);
        fillRegistration("ben2", "ben@example.org", "pass-1", "pass-2");
        auth.get().findViewById(R.id.kontoregister).performClick();
        AlertDialog mismatch = nextDialog(null);
        assertEquals(app.getString(R.string.password_missmatch), message(mismatch));

        ((EditText) auth.get().findViewById(R.id.passwordrepeat)).setText("pass-1");
        auth.get().findViewById(R.id.kontoregister).performClick();
        AlertDialog confirm = nextDialog(mismatch);
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult terms = shadowOf(auth.get()).getNextStartedActivityForResult();
        returnResult(auth, terms, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.error_registration_email_taken), message(nextDialog(confirm)));
    }

    /** The Facebook SDK's web login page, as far as the SDK gets without the Facebook app. */
    private WebView facebookLoginPage() throws Exception {
        // The dialog shown before is remembered, so the wait below only accepts a newer dialog
        // that holds a WebView.
        final Dialog before = ShadowDialog.getLatestDialog();
        auth.get().findViewById(R.id.facebookbutton).performClick();
        // The started intent and its controller are kept in fields so that facebookReturns can
        // later deliver the login result to auth.
        facebookStarted = shadowOf(auth.get()).getNextStartedActivityForResult();
        facebook = start(facebookStarted.intent, auth.get());
        assertTrue(settleUntil(5000, () -> ShadowDialog.getLatestDialog() != before
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class) != null));
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // The loaded URL doubles as the failure message when it is not the OAuth dialog.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("/dialog/oauth"));
        return page;
    }

    private ShadowActivity.IntentForResult facebookStarted;
    private ActivityController<? extends Activity> facebook;

    /**
     * Asserts the Facebook activity has finished, then hands its result code and result intent to
     * auth, which resumes.
     */
    private void facebookReturns() {
        assertTrue(facebook.get().isFinishing());
        returnResult(auth, facebookStarted, shadowOf(facebook.get()).getResultCode(), shadowOf(facebook.get()).getResultIntent());
    }

    /** The Facebook login hands its token to the backend, which logs in the account of that Facebook user. */
    @Test
    public void facebookLoginOpensTheAccountOfItsUser() throws Exception {
        authorization(LoginPageActivity.LOGIN);
        WebView page = facebookLoginPage();
        // Facebook's login page ends at the redirect with the token and the signed user id
        String signed = "sig." + Base64.encodeToString("{\"user_id\":\"100200300\"}".getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // The signed_request is "sig." plus unpadded URL-safe Base64 of a JSON object holding
        // user_id. Handing this redirect to the web view client ends the web login as the page's
        // own redirect would.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "fbconnect://success#access_token=fb-token-1&expires_in=3600&granted_scopes=public_profile,email&signed_request=" + signed);
        facebookReturns();

        // The screen finishes once the backend login completes; the screen name carla and user id
        // "3" are the values the backend returns for this Facebook user.
        assertTrue(settleUntil(10000, () -> auth.get().isFinishing()));
        assertEquals("carla", app.getActingUser().getModel().getData().getUser_screen_name());
        Intent settings = shadowOf(auth.get()).getNextStartedActivity();
        assertEquals("3", settings.getStringExtra("user_id"));
    }

    @Test
    public void facebookLoginCancelledOrUnreachableKeepsTheUserLoggedOut() throws Exception {
        authorization(LoginPageActivity.LOGIN);
        facebookLoginPage();
        // Cancelling the web dialog must end the login silently; settle(500) leaves time for a
        // toast to appear before the test asserts there is none.
        ShadowDialog.getLatestDialog().cancel();
        facebookReturns();
        settle(500);
        assertNull(ShadowToast.getLatestToast());

        // A second attempt on the same auth screen fails with a host-lookup error, and the
        // resulting toast must contain that error's description.
        WebView page = facebookLoginPage();
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", shadowOf(page).getLastLoadedUrl());
        facebookReturns();
        assertTrue(settleUntil(5000, () -> ShadowToast.getLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("ERR_NAME_NOT_RESOLVED"));
        assertFalse(auth.get().isFinishing());
        assertFalse(app.hasActingUser());
    }

    /** The terms' links open the legal and privacy pages in the web view. */
    @Test
    public void termsLinksOpenTheirPages() throws Exception {
        // The agreement screen is opened directly from the IntentHelper key, not through
        // registration.
        ActivityController<AgreementActivity> agreement = start(
                app.getIntentHelper().getIntent(app.getIntentHelper().getAGREEMENT_ACTIVITY(), app));
        assertLinkOpens(agreement.get(), R.id.agreement, app.getString(R.string.nutzundsb),
                app.getString(R.string.link_target_legal));
        authorization(LoginPageActivity.LOGIN);
        // The privacy link is matched by its literal text in the Facebook login description.
        assertLinkOpens(auth.get(), R.id.facebook_login_description, "Datenschutzerklärung",
                app.getString(R.string.link_target_privacy));

        // Leaving the agreement with back, without accepting, must give RESULT_CANCELED.
        agreement.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(agreement.get()).getResultCode());
    }

    /**
     * Finds the link text and clicks the first ClickableSpan over it; the text must be present, or
     * the empty span array fails. The started intent opens RegistrationWebViewActivity, whose
     * WebView must load the URL, and the URL itself must answer HTTP 200.
     */
    private void assertLinkOpens(Activity activity, int textId, String link, String url) throws Exception {
        TextView text = (TextView) activity.findViewById(textId);
        Spanned spanned = (Spanned) text.getText();
        int at = spanned.toString().indexOf(link);
        spanned.getSpans(at, at + link.length(), ClickableSpan.class)[0].onClick(text);
        ActivityController<RegistrationWebViewActivity> web = start(shadowOf(activity).getNextStartedActivity());
        WebView view = find(web.get().getWindow().getDecorView(), WebView.class);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertEquals(200, HttpRequest.get(url).code());
    }


    /** The account's basic info, as the backend stand-in holds it. */
    private static JsonNode backendUser(String login, String pass) throws Exception {
        // Three GETs: a login for a session key, the session's user id, then that user's basic
        // info.
        String session = sessionOf(login, pass);
        String id = backend("api/myCurrentSession?sessionkey=" + session).get("user_id").asText();
        return backend("api/profile/basic_info/user?user_id=" + id);
    }
}
