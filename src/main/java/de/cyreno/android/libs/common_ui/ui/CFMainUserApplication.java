/*
 * Extends the base application with a logged-in user. fetchActingUser loads the user from the
 * current session, and the login state that drives the navigation menus is simply whether a user
 * is held. Concurrent fetches share one pending deferred, which the userRequest field holds until
 * the session request settles. A user set through setActingUser registers this application as its
 * logout listener, so a logout clears the stored user.
 */
package de.cyreno.android.libs.common_ui.ui;

import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

/**
 * Application class
 * <p/>
 * Handles navigation for the ActionBar and manages the Application state
 */
public abstract class CFMainUserApplication extends CFMainApplication implements CFActingUser.LogoutListener {

    private CFActingUser actingUser;
    private SimpleDeferred userRequest;

    @Override
    public void onCreate() {
        super.onCreate();
        // Hands CFActingUser this application as its context right after the base setup.
        CFActingUser.setApplicationContext(this);
    }

    @Override
    protected boolean getUserLoginState() {
        // Menus see a logged-in user exactly when an acting user is stored.
        return hasActingUser();
    }


    // ## Acting User stuff ##

    public CFActingUser getActingUser() {
        return actingUser;
    }

    public Promise<Void, Exception, Void> fetchActingUser() {
        // While a fetch is pending, every caller gets the same promise and no second session
        // request starts.
        if (userRequest != null) {
            return userRequest.promise();
        }

        // Kept locally too: a session request that settles at once clears the field before the return.
        final SimpleDeferred request = userRequest = new SimpleDeferred();

        Promise<CFActingUser, Exception, Void> user_request = CFActingUser.createFromCurrentSession();

        user_request
                .done(new DoneCallback<CFActingUser>() {
                    @Override
                    public void onDone(CFActingUser cfActingUser) {
                        // On success the user is stored before the shared request resolves, so
                        // done callbacks can already read getActingUser.
                        setActingUser(cfActingUser);
                        userRequest.resolve();
                    }
                })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception e) {
                        // A failed lookup clears any previously stored user before the rejection.
                        setActingUser(null);
                        userRequest.reject(e);
                    }
                });

        userRequest.always(new AlwaysCallback<Void, Exception>() {
            @Override
            public void onAlways(Promise.State state, Void resolved, Exception rejected) {
                // Clearing the field after either outcome lets the next call start a new session
                // lookup instead of reusing a settled promise.
                userRequest = null;
            }
        });

        return request.promise();
    }

    /**
     * sets the acting user to use certain info
     *
     * @param actingUser the user which is logged in
     */
    public void setActingUser(CFActingUser actingUser) {
        this.actingUser = actingUser;
        // Null is accepted and just clears the user without registering a listener.
        if (actingUser != null) {
            actingUser.setLogoutListener(this);
        }
    }

    @Override
    public void onLogout() {
        // After a logout hasActingUser returns false, so the menus switch to the logged-out state.
        actingUser = null;
    }

    public boolean hasActingUser() {
        return actingUser != null;
    }
}
