/*
 * Records one user's soccer game check-ins, both on the server and on the device. checkIn sends
 * the check-in call and, once it succeeds, stores show id to team id in a preference file named
 * after the user's id. isCheckedInOnGame later answers from that file alone, with no network call.
 * Both methods return promises, so callers must attach callbacks to get the result.
 */
package de.cyreno.android.libs.clientbackend.shiny.user.interaction;

import android.content.Context;
import android.content.SharedPreferences;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.CheckInOnSoccerGameCall;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.helper.system.HighPriorityAsyncTask;
import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;
import de.cyreno.android.libs.clientbackend.shiny.user.manager.AbstractUserManager;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class SoccerGameInteractionManager extends AbstractUserManager {

    /**
     * Filled with the user id, so id "42" gives the file "soccer_game_checkins_42" and each user's
     * check-ins stay apart on a shared device.
     */
    private static final String PREFERENCE_FILE_FORMAT = "soccer_game_checkins_%s";

    private String preferenceFileName;

    public SoccerGameInteractionManager(CFActingUser user) {
        super(user);
        this.preferenceFileName = String.format(PREFERENCE_FILE_FORMAT, user.getModel().getData().getUser_id());
    }

    public Promise<Void, Exception, Void> checkIn(final String soccerShowId, final String teamId, boolean share_twitter,
                                                  boolean share_facebook, final Context context) {
        final SimpleDeferred dfd = new SimpleDeferred();
        new CheckInOnSoccerGameCall(soccerShowId, teamId, share_twitter, share_facebook).get()
                .done(new DoneCallback<ApiHttpResponse>() {
                    @Override
                    public void onDone(ApiHttpResponse response) {
                        // Runs only after the server accepted the check-in. commit writes to disk
                        // before returning, so the entry is stored before the promise resolves. A
                        // second check-in on the same show replaces the stored team.
                        getSharedPreferences(context).edit().putString(soccerShowId, teamId).commit();
                        dfd.resolve();
                    }
                })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception result) {
                        // Server errors pass to the caller unchanged, and nothing is stored for
                        // them.
                        dfd.reject(result);
                    }
                });
        return dfd.promise();
    }

    public Promise<Boolean, Exception, Void> isCheckedInOnGame(final String gameShowId, final Context context) {
        final Deferred<Boolean, Exception, Void> dfd = new DeferredObject<>();
        new HighPriorityAsyncTask() {
            @Override
            protected Object inBackground(Object[] params) {
                // Only the key is checked, so a check-in with any team counts, and check-ins not
                // saved through checkIn on this device do not show. The read runs off the calling
                // thread because the first access to a preference file may load it from disk.
                dfd.resolve(getSharedPreferences(context).contains(gameShowId));
                return null;
            }
        }.execute();
        return dfd.promise();

    }

    private SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
    }
}
