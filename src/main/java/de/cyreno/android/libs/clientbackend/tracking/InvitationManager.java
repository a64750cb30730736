/*
 * Tracks this install with the backend and shows dialogs when its invitation data changes.
 * onAppCreated posts the install once, stores the parsed CFInstall and resolves onAppCreatedDfd.
 * It then starts a loop on a single-thread scheduler that fetches the install again every five
 * minutes. Each response goes through setInstallFromResponse; when the referral count rises, it
 * posts an InstallDataChangedEvent and shows the accepted dialog. As lifecycle callbacks, it holds
 * the resumed activity between resume and pause so dialogs have a window, and a message arriving
 * with no resumed activity waits as a flag until the next resume.
 */
package de.cyreno.android.libs.clientbackend.tracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.TrackAppInstallCall;
import de.cyreno.android.libs.clientbackend.shiny.data.CFInstall;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.helper.system.PreferencesManager;
import de.greenrobot.event.EventBus;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class InvitationManager implements Application.ActivityLifecycleCallbacks {

    private static final String KEY_LAST_REFERRAL_COUNT = "last_referral_count";
    private static final String KEY_SHOW_ACCEPTED_DIALOG = "show_accepted_dialog";

    private static final String KEY_SHOW_REFERRAL_DIALOG = "show_referral_dialog";

    /**
     * 300000 ms, that is five minutes, counted from the end of one refresh to the start of the
     * next.
     */
    private static final long DATA_UPDATE_INTERVAL = 5 * 60 * 1000; //ms

    private static InvitationManager instance;
    private static final ScheduledExecutorService updateExecutor = Executors.newSingleThreadScheduledExecutor();
    private static final String INVITATION_PREFERENCE_FILE = "invitation_preferences";
    public static EventBus eventBus = EventBus.getDefault();

    private final String uuid;
    private Activity currentActivity;
    private Future updateTask;
    /**
     * Settles once, when the first install POST succeeds or fails; getCurrentInstall waits on it,
     * and onAppCreated checks whether it is still pending before posting.
     */
    private final SimpleDeferred onAppCreatedDfd;
    private CFInstall install;

    private boolean pendingInvitationMessage = false;
    /**
     * Starts true but is replaced by the stored show_referral_dialog preference once the install
     * POST succeeds, so the referral dialog appears at most once across launches.
     */
    private boolean pendingReferralMessage = true;

    private InvitationManager(Context context) {
        uuid = UUIDManager.getUUID(context);
        this.onAppCreatedDfd = new SimpleDeferred();
    }

    public static InvitationManager getInstance(Context applicationContext) {
        if (instance == null) {
            // Later calls return the first instance and ignore their argument.
            applicationContext = applicationContext.getApplicationContext();
            instance = new InvitationManager(applicationContext);
        }
        return instance;
    }

    public void onAppCreated(Context context) {
        if(onAppCreatedDfd.isPending()) {
            new TrackAppInstallCall(context, uuid).post()
                    .done(new DoneCallback<ApiHttpResponse>() {
                        @Override
                        public void onDone(ApiHttpResponse result) {
                            setInstallFromResponse(result);
                            pendingReferralMessage = new PreferencesManager(CFApplication.getAppContext(), INVITATION_PREFERENCE_FILE).getPreference(KEY_SHOW_REFERRAL_DIALOG, true);
                            onAppCreatedDfd.resolve();
                            // The periodic refresh starts only after the first successful POST, so
                            // a failed POST leaves no refresh running.
                            scheduleUpdate();
                        }
                    }).fail(new FailDelegation<>(onAppCreatedDfd));
        }
    }

    private void scheduleUpdate() {
        if(updateTask == null) {
            updateTask = updateExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    updateInstalls();
                }
            }, DATA_UPDATE_INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    private void updateInstalls() {
        new TrackAppInstallCall(CFApplication.getAppContext(), uuid).get()
                .done(new DoneCallback<ApiHttpResponse>() {
                    @Override
                    public void onDone(ApiHttpResponse result) {
                        setInstallFromResponse(result);
                    }
                })
                .always(new AlwaysCallback<ApiHttpResponse, Exception>() {
                    @Override
                    public void onAlways(Promise.State state, ApiHttpResponse resolved, Exception rejected) {
                        // Cleared and rescheduled whether the GET succeeded or failed, so
                        // refreshes keep repeating five minutes after each attempt.
                        updateTask = null;
                        scheduleUpdate();
                    }
                });

    }

    public void setInstallFromResponse(ApiHttpResponse response) {
        Log.d("tracking", "setting new install data");
        // Parses the response body as a wrapper object and takes its install field.
        CFInstall newInstall = JSONUtils.parseJsonObject(response.getContent(), CFInstall.SingleWrapper.class).install;
        PreferencesManager preferences = new PreferencesManager(CFApplication.getAppContext(), INVITATION_PREFERENCE_FILE);
        int newReferralCount = newInstall.getReferral_count();
        // The stored count defaults to 0, so a first response with count 0 changes nothing. Going
        // from a stored 2 to 3 stores 3, notifies and shows the dialog, while equal or lower
        // counts are ignored.
        if(preferences.getPreference(KEY_LAST_REFERRAL_COUNT, 0) < newReferralCount){
            Log.d("tracking", "referral count did update");
            preferences.setPreference(KEY_LAST_REFERRAL_COUNT, newReferralCount);
            eventBus.post(new InstallDataChangedEvent(newInstall));
            onInvitationAccepted();
        }
        // The cached install is replaced on every response, whether or not the count rose.
        install = newInstall;
    }

    private void onInvitationAccepted() {
        // Copied once so the null check and the dialog use the same activity even if
        // onActivityPaused clears the field meanwhile.
        final Activity activity = currentActivity;
        if(activity == null){
            // With no visible activity, onActivityResumed replays this call on the next resume.
            pendingInvitationMessage = true;
        } else {
            final PreferencesManager preferences = new PreferencesManager(CFApplication.getAppContext(), INVITATION_PREFERENCE_FILE);
            if(preferences.getPreference(KEY_SHOW_ACCEPTED_DIALOG, true)){
                // This can be reached from the scheduler thread, so the dialog is built on the
                // activity's UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.dlg_invitation_accepted_title)
                                .setMessage(R.string.dlg_invitation_accepted_message)
                                .setPositiveButton(R.string.generic_ok, null)
                                .setNeutralButton(R.string.dlg_dont_show_again, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the neutral button turns the dialog off for future
                                        // acceptances; OK just closes it.
                                        preferences.setPreference(KEY_SHOW_ACCEPTED_DIALOG, false);
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                });
            }
        }
    }

    public Promise<CFInstall, Exception, Void> getCurrentInstall(){
        // Each caller gets its own deferred, resolved with whatever install is cached when
        // onAppCreatedDfd resolves, or at once if it already has.
        final Deferred<CFInstall,Exception,Void> dfd = new DeferredObject<>();
        onAppCreatedDfd.done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void result) {
                dfd.resolve(install);
            }
        }).fail(new FailDelegation<>(dfd));
        return dfd.promise();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;

        if(pendingInvitationMessage){
            pendingInvitationMessage = false;
            onInvitationAccepted();
        }
        // install is null until the first response is parsed, so the referral dialog cannot appear
        // before that.
        if(install != null && install.isHas_referrer() && pendingReferralMessage){
            // The preference is cleared before showing, so the dialog is shown once even if the
            // app is closed while it is open.
            new PreferencesManager(CFApplication.getAppContext(), INVITATION_PREFERENCE_FILE).setPreference(KEY_SHOW_REFERRAL_DIALOG, false);
            pendingReferralMessage = false;
            //noinspection ConstantConditions
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.dlg_invitation_referral_title)
                    .setMessage(R.string.dlg_invitation_referral_message)
                    .setPositiveButton(R.string.generic_ok, null)
                    .create().show();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clearing on pause makes later acceptances wait for the next resume instead of using a
        // paused activity.
        currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Posted on the EventBus when the referral count increases, carrying the newly parsed install.
     */
    public static final class InstallDataChangedEvent {
        private CFInstall install;
        public InstallDataChangedEvent(CFInstall install){
            this.install = install;
        }
        public CFInstall getInstall() {
            return install;
        }
    }
}
