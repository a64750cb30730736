package de.quaneza.ui.activities;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiConnector;
import de.cyreno.android.libs.clientbackend.shiny.helper.system.SessionManager;
import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;
import de.cyreno.android.libs.common_ui.ui.ui.activities.AccountTest;
import de.quaneza.VSApplication;
import de.quaneza.ui.fragments.VSTabControllerFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The session a login stored is restored when the app starts; the server time is kept. */
public class VSStartActivitySessionTest extends AccountTest {

    private VSApplication start(String sessionKey) throws Exception {
        VSApplication app = (VSApplication) RuntimeEnvironment.getApplication();
        new SessionManager(app).setSessionKey(sessionKey);
        final VSStartActivity activity = Robolectric.buildActivity(VSStartActivity.class).setup().get();
        assertTrue(settleUntil(15000, () -> activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content) instanceof VSTabControllerFragment));
        // Only the process's first start waits behind the splash for the session request; a later
        // one (the second test) gets it from the app-start ad's request on resume, so tests wait for it.
        return app;
    }

    @Test
    public void storedSessionIsRestoredAndServerTimeKept() throws Exception {
        VSApplication app = start(sessionOf("anna@example.org", "anna-pass-1"));
        assertTrue(settleUntil(15000, app::hasActingUser));
        assertEquals("anna", app.getActingUser().getModel().getData().getUser_screen_name());
        // the backend's time has whole seconds, and arrives a little later
        long delay = CFApplication.getDeviceDelay();
        assertTrue(String.valueOf(delay), delay < 0 && delay > -5000);
    }

    @Test
    public void expiredSessionStartsLoggedOut() throws Exception {
        VSApplication app = start("expired");
        assertTrue(settleUntil(15000, () -> "".equals(new SessionManager(app).getSessionKey())));
        assertFalse(app.hasActingUser());
    }

    /** The app-start ad's session check on resume can run beside a login: its late answer keeps the login's key. */
    @Test
    public void sessionCheckAnsweredAfterALoginKeepsTheLoginsKey() throws Exception {
        SessionManager sessions = new SessionManager(RuntimeEnvironment.getApplication());
        sessions.setSessionKey("expired");
        Deferred<Void, Exception, Void> held = new DeferredObject<>();
        ApiConnector.getInstance().setPreApiRequestHandler(request -> held.promise());
        Promise<CFActingUser, Exception, Void> check = CFActingUser.createFromCurrentSession();
        // the login stores its key while the check's request waits
        String login = sessionOf("anna@example.org", "anna-pass-1");
        sessions.setSessionKey(login);
        held.resolve(null);
        assertTrue(settleUntil(10000, () -> !check.isPending()));
        ApiConnector.getInstance().setPreApiRequestHandler(null);
        assertTrue(check.isRejected());
        assertEquals(login, sessions.getSessionKey());
    }
}
