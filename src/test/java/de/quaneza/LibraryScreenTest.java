package de.quaneza;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.jdeferred.Promise;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import de.cyreno.android.libs.clientbackend.shiny.helper.system.SessionManager;
import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the library's screens as the program does: the intent the library sends (an action,
 * resolved through the manifest), with a user logged in as the login screen logs in.
 */
public abstract class LibraryScreenTest extends HostedTest {

    /** Logs in as the login screen does: the login call, then the application's acting user. */
    protected static void logIn(String login, String pass) throws Exception {
        app().setActingUser(await(CFActingUser.createFromLogin(login, pass)));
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
        A activity = Robolectric.buildActivity(type, new Intent(intent).setComponent(component)).setup().visible().get();
        settle(1000);
        return activity;
    }

    /** Starts the screen that the activity started last. */
    protected static <A extends Activity> A follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        return start(next);
    }

    /** Taps the shown text: the first clickable view that holds it. */
    protected static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no " + text, view);
        while (!view.isClickable()) {
            ViewParent parent = view.getParent();
            assertTrue(text + " is not clickable", parent instanceof View);
            view = (View) parent;
        }
        view.performClick();
    }

    /** Taps the row of the shown list that shows the text. */
    protected static void tapRow(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no row " + text, view);
        while (!(view.getParent() instanceof ListView)) view = (View) view.getParent();
        ListView list = (ListView) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Asks the backend stand-in, with the app's session unless the query names one. */
    protected static JsonNode backend(String pathAndQuery) throws Exception {
        String session = new SessionManager(app()).getSessionKey();
        String url = app().getString(R.string.api_host) + pathAndQuery
                + (session == null || pathAndQuery.contains("sessionkey=") ? "" : (pathAndQuery.contains("?") ? "&" : "?") + "sessionkey=" + session);
        try (InputStream in = new URL(url).openStream()) {
            return new ObjectMapper().readTree(in);
        }
    }
}
