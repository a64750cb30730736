package de.quaneza;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.jdeferred.Promise;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import de.cyreno.android.libs.clientbackend.shiny.helper.system.SessionManager;
import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;
import de.cyreno.android.libs.common_ui.ui.CFIntentHelper;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the library's screens as the program does: the intent the library sends (an action,
 * resolved through the manifest), with a user logged in as the login screen logs in.
 */
public abstract class LibraryScreenTest extends HostedTest {

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    protected static CFMainUserApplication app() {
        return (CFMainUserApplication) RuntimeEnvironment.getApplication();
    }

    protected static CFIntentHelper intents() {
        return app().getIntentHelper();
    }

    /** The library's intent for the named screen, with its params bundle. */
    protected static Intent screen(String name, Bundle params) {
        return intents().getIntent(name, app()).putExtra("params", params);
    }

    protected static Bundle params(String... keysAndValues) {
        Bundle params = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) params.putString(keysAndValues[i], keysAndValues[i + 1]);
        return params;
    }

    /** Logs in as the login screen does: the login call, then the application's acting user. */
    protected static CFActingUser logIn(String login, String pass) throws Exception {
        CFActingUser user = await(CFActingUser.createFromLogin(login, pass));
        app().setActingUser(user);
        return user;
    }

    protected static <T> T await(Promise<T, ?, ?> promise) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        promise.done(r -> result.set(r == null ? "" : r)).fail(e -> result.set(new AssertionError("rejected: " + e)));
        assertTrue("no answer", settleUntil(10000, () -> result.get() != null));
        if (result.get() instanceof AssertionError) throw (AssertionError) result.get();
        @SuppressWarnings("unchecked") T t = (T) result.get();
        return t;
    }

    /** Starts the activity that the manifest resolves the intent to, and lets it load. */
    protected static <A extends Activity> A start(Intent intent) throws Exception {
        ComponentName component = intent.resolveActivity(app().getPackageManager());
        assertNotNull("no activity for " + intent, component);
        Class<A> type = (Class<A>) Class.forName(component.getClassName());
        ActivityController<A> controller = Robolectric.buildActivity(type, new Intent(intent).setComponent(component)).setup().visible();
        controllers.put(controller.get(), controller);
        settle(1000);
        return controller.get();
    }

    /** The user leaves the screen for another one and comes back to it. */
    protected static void comeBack(Activity activity) throws Exception {
        controllers.get(activity).pause().resume();
        settle(1000);
    }

    /** Starts the screen that the activity started last. */
    protected static <A extends Activity> A follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        return start(next);
    }

    /** Asks the backend stand-in, with the acting user's session where there is one. */
    protected static JsonNode backend(String pathAndQuery) throws Exception {
        String session = new SessionManager(app()).getSessionKey();
        String url = app().getString(R.string.api_host) + pathAndQuery
                + (session == null ? "" : (pathAndQuery.contains("?") ? "&" : "?") + "sessionkey=" + session);
        try (InputStream in = new URL(url).openStream()) {
            return new ObjectMapper().readTree(in);
        }
    }
}
