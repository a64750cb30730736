package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.github.kevinsawicki.http.HttpRequest;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;

import de.quaneza.HostedTest;
import de.quaneza.R;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens' tests: follows the intents the screens send as Android would deliver them,
 * and asks the backend stand-in what it recorded.
 */
public abstract class AccountTest extends HostedTest {

    /** Builds and shows the activity the (possibly implicit) intent resolves to. */
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        return start(intent, null);
    }

    /** As {@link #start(Intent)}, for an activity the caller started for a result. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent, Activity caller) throws Exception {
        ComponentName component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        assertNotNull("no activity for " + intent, component);
        ActivityController<T> controller = (ActivityController<T>) Robolectric.buildActivity(
                Class.forName(component.getClassName()).asSubclass(Activity.class), new Intent(intent).setComponent(component));
        if (caller != null) {
            shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        }
        return controller.setup();
    }

    /** Hands the result of an activity started for a result back to its caller, which resumes. */
    public static void returnResult(ActivityController<?> caller, ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        caller.pause();
        shadowOf(caller.get()).receiveResult(started.intent, resultCode, data);
        caller.resume();
    }

    /** The latest alert dialog, not a progress one, once it is another than the given one and shows. */
    public static AlertDialog nextDialog(AlertDialog before) throws Exception {
        assertTrue("no dialog", settleUntil(10000, () -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != before && latest != null && !(latest instanceof ProgressDialog) && latest.isShowing();
        }));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the dialog's button; the dialog hands the press to its listener through the main looper. */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** A picture as a gallery app hands it over. */
    public static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The backend stand-in's answer to a GET of the path (with its query). */
    public static JsonNode backend(String path) throws Exception {
        String body = HttpRequest.get(RuntimeEnvironment.getApplication().getString(R.string.api_host) + path).body();
        return new ObjectMapper().readTree(body);
    }

    /** A session key of the backend stand-in, as a login gives it. */
    public static String sessionOf(String login, String pass) throws Exception {
        return backend("api/login?login=" + login + "&pass=" + pass).get("session_key").getTextValue();
    }
}
