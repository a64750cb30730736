/*
 * Base activity that ties every screen to shared app services. It casts the Application to
 * CFMainApplication for intents, the action bar and menus, and gives each activity its own
 * GeneralBusinessLogic. While resumed, it listens for connectivity events and acts as the
 * ApiConnector's pre-request handler, so each API request first waits on
 * requireInternetConnection. That method shows a blocking no-connection dialog, and a later
 * connected event closes it. The class also manages one lazily built loading dialog, tracks time
 * spent out of view across pause, save and restore, and records whether it was the first activity
 * created in the process.
 */
package de.cyreno.android.libs.common_ui.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;

import de.cyreno.android.libs.clientbackend.core.backend.CFUtils;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiConnector;
import de.cyreno.android.libs.clientbackend.shiny.api.requests.AbstractHttpRequest;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIAlwaysCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.system.InternetConnectivityManager;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.clientbackend.util.ViewTimeTracker;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.bl.GeneralBusinessLogic;
import de.cyreno.android.libs.common_ui.ui.bl.GeneralBusinessLogicInterface;
import de.cyreno.android.libs.common_ui.ui.ui.dialogs.SaveDismissableDialog;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public abstract class CFActivity extends ActionBarActivity implements InternetConnectivityManager.ConnectionEventListener, ApiConnector.PreApiRequestHandler, ViewTimeTracker {
    public GeneralBusinessLogicInterface mBoundService;
    /**
     * onCreate sets this again. The static flag it reads turns true once the first activity in the
     * process is created, so only that activity reports true, and only until its first pause.
     */
    private boolean isAppStartActivity = !consumedAppStartActivity;
    protected CFMainApplication cfApplication;
    protected CFIntentHelper cfIntentHelper;
    /**
     * Static, so one flag covers all CFActivity instances: onResume sets it, onPause clears it,
     * and whichever instance calls last wins.
     */
    private static boolean visible = false;
    private Dialog mLoadingDialog;
    private SaveDismissableDialog connectivityDialog = null;
    /**
     * When false, the next dismissLoadingDialog call leaves the dialog up and sets this back to
     * true, so it holds back exactly one dismissal.
     */
    private boolean isDialogCancelable = true;
    /**
     * Label text for the loading dialog, read only when the dialog is built; changing it does not
     * relabel a dialog that already exists.
     */
    private String message = "";
    private boolean isRegistered = false;
    public static boolean isVisible() {
        return visible;
    }

    private static boolean consumedAppStartActivity = false;

    private static final String SIS_LAST_PAUSE_TIME = "last_resume_time";
    private long lastPauseTime;
    /**
     * Milliseconds between the last pause and the latest resume, computed in onResume; 0 until the
     * first resume.
     */
    private long userOutOfViewTime;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first activity created in the process finds the static flag false and gets true; the
        // flag is then consumed, so every later activity gets false.
        isAppStartActivity = !consumedAppStartActivity;
        consumedAppStartActivity = true;

        // get custom application
        cfApplication = (CFMainApplication) getApplication();

        // Relies on the cast above: the app's Application class must extend CFMainApplication, or
        // onCreate throws ClassCastException before reaching here.
        cfIntentHelper = cfApplication.getIntentHelper();

        // Replaces this thread's StrictMode policy with one that permits everything, so disk or
        // network calls on the UI thread are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Below API 14 the support action bar background goes through the application's fix; newer
        // versions skip it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (getSupportActionBar() != null) {
                cfApplication.setActionBarBackgroundDrawableFix(getSupportActionBar());
            }
        }

        mBoundService = new GeneralBusinessLogic(getApplication());

        prepareActionBar();

        // restore the last pause time for out-of-view tracking
        if (savedInstanceState != null) {
            // Restores the pause time saved by onSaveInstanceState, so out-of-view time survives
            // recreation; a fresh start uses 0.
            lastPauseTime = savedInstanceState.getLong(SIS_LAST_PAUSE_TIME, 0);
        } else {
            lastPauseTime = 0;
        }
        checkOrientationConfig();
    }

    protected void prepareActionBar() {
        cfApplication.prepareActionBar(this);
    }

    protected void checkOrientationConfig() {
        // Locks the screen to portrait unless the allow_landscape boolean resource is true, so the
        // choice can differ by resource qualifier.
        if (!getResources().getBoolean(R.bool.allow_landscape)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void doRegisterReceiver() {
        // The flag makes repeat calls a no-op, so the singleton is registered at most once per
        // activity between unregisters.
        if (!isRegistered) {
            InternetConnectivityManager connectivityManager = InternetConnectivityManager.getInstance();
            connectivityManager.registerOnActivity(this);
            connectivityManager.addConnectionEventListener(this);
            isRegistered = true;
        }
    }

    private void doUnRegisterReceiver() {
        // Called from both onPause and onDestroy; after the first call, the flag makes the second
        // one do nothing.
        if (isRegistered) {
            InternetConnectivityManager connectivityManager = InternetConnectivityManager.getInstance();
            connectivityManager.unregisterFromActivity(this);
            connectivityManager.removeConnectionEventListener(this);
            isRegistered = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Creating, preparing and handling the menu are all delegated to the application, and its
        // return value decides whether the menu is shown.
        return cfApplication.onCreateOptionsMenu(this, menu, getMenuInflater());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return cfApplication.onPrepareOptionsMenu(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return cfApplication.onOptionsItemSelected(this, item);
    }

    @Override
    public void onPause() {
        doUnRegisterReceiver();
        // Clears the pre-request handler so no connection check or dialog is tied to a paused
        // activity; the next activity to resume installs itself again.
        ApiConnector.getInstance().setPreApiRequestHandler(null);

        visible = false;

        // After its first pause the activity no longer counts as the app-start activity, even when
        // it resumes again.
        isAppStartActivity = false;

        CFTrackingHub.endActivityTracking(this);

        // set time of last pause of this activity
        lastPauseTime = System.currentTimeMillis();

        AppEventsLogger.deactivateApp(this);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the last pause time so onCreate can restore it after recreation.
        outState.putLong(SIS_LAST_PAUSE_TIME, lastPauseTime);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        doRegisterReceiver();
        // Example for the out-of-view time below: paused at 1,000,000 ms and resumed at 1,004,000
        // ms gives 4,000 ms. On a first start lastPauseTime is 0, so the value is the whole
        // current clock reading.
        visible = true;

        // set time user out of view
        userOutOfViewTime = System.currentTimeMillis() - lastPauseTime;

        // From here on, every ApiConnector request first asks this activity through
        // onPreApiRequest.
        ApiConnector.getInstance().setPreApiRequestHandler(this);

        CFTrackingHub.startActivityTracking(this);

        AppEventsLogger.activateApp(this);

        super.onResume();
    }

    @Override
    public void onDestroy() {
        doUnRegisterReceiver();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The synchronized methods lock on the activity instance, so creating, showing and dismissing
     * the dialog happen one call at a time.
     */
    public synchronized void showLoadingDialog(String message) {
        this.message = message;
        showLoadingDialog();
    }

    /**
     * Shows the dialog with the message, then dismisses it once the promise settles, whether it is
     * resolved or rejected.
     */
    public synchronized <D, F> void showLoadingDialog(Promise<D, F, ?> p, String message) {
        showLoadingDialog(message);

        p.always(
                new UIAlwaysCallback<D, F>(this) {
                    @Override
                    protected void always(Promise.State state, D doneResponse, F rejectResponse) {
                        dismissLoadingDialog();
                    }
                });
    }

    public synchronized void showLoadingDialog() {
        // Builds the dialog on first use, or after a dismissal cleared it, labelled with the
        // current message; it is not cancelable, so Back does not close it.
        if (mLoadingDialog == null) {
            View loadingView = getLayoutInflater().inflate(R.layout.loading_overlay, null, false);
            TextView label = (TextView) loadingView.findViewById(R.id.loading_label);
            label.setText(message);
            Dialog d = new Dialog(this, R.style.CyrenoTransparentDialog);
            d.setContentView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            d.setCancelable(false);
            setmLoadingDialog(d);
        }

        // Does not show the dialog again if it is already visible, or if the activity is
        // finishing.
        if (!getmLoadingDialog().isShowing() && !isFinishing()) {
            getmLoadingDialog().show();
        }
    }

    public synchronized void dismissLoadingDialog() {
        // Dismisses the dialog and drops it, so the next show rebuilds it with the current
        // message. getmLoadingDialog builds a dialog when none exists, so this call never sees
        // null.
        if (isDialogCancelable && getmLoadingDialog().isShowing()) {
            getmLoadingDialog().dismiss();
            setmLoadingDialog(null);
        } else {
            isDialogCancelable = true;
        }
    }

    private synchronized Dialog getmLoadingDialog() {
        // Same build as in showLoadingDialog, except setContentView gets no explicit layout
        // params.
        if (mLoadingDialog == null) {
            View loadingView = getLayoutInflater().inflate(R.layout.loading_overlay, null, false);
            TextView label = (TextView) loadingView.findViewById(R.id.loading_label);
            label.setText(message);
            Dialog d = new Dialog(this, R.style.CyrenoTransparentDialog);
            d.setContentView(loadingView);
            d.setCancelable(false);
            mLoadingDialog = d;
        }
        return mLoadingDialog;
    }

    private synchronized void setmLoadingDialog(Dialog mLoadingDialog) {
        this.mLoadingDialog = mLoadingDialog;
    }

    public void setLoadingMessage(String message) {
        this.message = message;
    }

    @Override
    public void onConnectionEvent(boolean is_connected) {
        // Only a connected event acts here, closing the no-connection dialog; a lost connection
        // does not open it, which happens only through requireInternetConnection.
        if (is_connected) {
            closeNoConnectionDialog();
        }
    }

    protected void showNoConnectionDialog() {
        // Runs on the UI thread whatever thread calls it; the null check keeps at most one dialog
        // open.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (connectivityDialog == null) {
                            final SaveDismissableDialog d;

                            View dialogView;

                            dialogView = getLayoutInflater().inflate(R.layout.no_connection_overlay, null, false);

                            d = new SaveDismissableDialog(CFActivity.this, R.style.CyrenoTransparentDialog);

                            final Button try_again_btn = (Button)dialogView.findViewById(R.id.btn_try_again);
                            try_again_btn.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Retry only starts a new check; the dialog closes
                                            // through onConnectionEvent when the manager reports a
                                            // connection.
                                            InternetConnectivityManager.getInstance().manualConnectionCheck();
                                        }
                                    });

                            d.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            d.setCancelable(false);
                            connectivityDialog = d;
                            d.show();
                        }
                    }
                });
    }

    protected void closeNoConnectionDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the field lets a later showNoConnectionDialog build a new dialog.
                if (connectivityDialog != null) {
                    connectivityDialog.dismiss();
                    connectivityDialog = null;
                }
            }
        });
    }

    public Promise<NetworkInfo, Void, Void> requireInternetConnection() {
        Promise<NetworkInfo, Void, Void> promise = InternetConnectivityManager.getInstance().requireInternetConnection();

        // While the manager's promise is still pending, the no-connection dialog is shown; a
        // promise that has already settled shows nothing.
        if (promise.isPending()) {
            showNoConnectionDialog();
        }

        return promise;
    }

    @Override
    public Promise<Void, Exception, Void> onPreApiRequest(AbstractHttpRequest request) {
        // Adapts the connection promise to the ApiConnector's type: done resolves with null, fail
        // rejects with an Exception, and progress is not passed on. The callbacks capture it, so
        // it must stay effectively final.
        Deferred<Void, Exception, Void> dfd = new DeferredObject<>();

        this.requireInternetConnection()
                .done(new DoneCallback<NetworkInfo>() {
                    @Override
                    public void onDone(NetworkInfo networkInfo) {
                        dfd.resolve(null);
                    }
                })
                .fail(new FailCallback<Void>() {
                    @Override
                    public void onFail(Void aVoid) {
                        dfd.reject(new Exception("activity closed while waiting on internet connection"));
                    }
                });

        return dfd.promise();
    }

    public void setSubtitle(String title) {
        if (getSupportActionBar() != null) {
            // The subtitle text goes through CFUtils.shortenString with a length of 15 and a "..."
            // marker.
            getSupportActionBar().setSubtitle(CFUtils.shortenString(title, 15, "..."));
        }
    }

    public boolean isAppStartActivity() {
        return isAppStartActivity;
    }

    @Override
    public long getUserOutOfViewTime() {
        return userOutOfViewTime;
    }
}
