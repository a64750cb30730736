/*
 * Tracks internet reachability and lets callers wait for it. One shared instance is registered per
 * activity as a receiver of connectivity broadcasts. requireInternetConnection returns a promise
 * that is resolved at once if the current activity sees a connected network; otherwise its
 * deferred is queued under that activity. Each broadcast or manual check resolves every queued
 * pending deferred when a network is connected or connecting, clears the queue and tells all
 * listeners the result. Unregistering an activity rejects that activity's queued deferreds.
 */
package de.cyreno.android.libs.clientbackend.shiny.helper.system;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public final class InternetConnectivityManager extends BroadcastReceiver {

    /**
     * Created lazily by getInstance; one receiver object serves all activities.
     */
    private static InternetConnectivityManager instance;

    /**
     * Waiting deferreds are grouped by the activity that was current when they were requested, so
     * unregistering an activity can reject just its own.
     */
    private volatile Map<Context, List<Deferred<NetworkInfo, Void, Void>>> connectionRequests;
    private volatile List<ConnectionEventListener> onConnectionEventListeners;
    /**
     * The last activity passed to registerOnActivity. It is null before any registration or after
     * that activity is unregistered; then manual checks do nothing and isConnected reports false.
     */
    private Context currentContext;

    private InternetConnectivityManager() {
        connectionRequests = new HashMap<>();
        onConnectionEventListeners = new ArrayList<>();
    }

    public static InternetConnectivityManager getInstance() {
        if (instance == null) {
            instance = new InternetConnectivityManager();
        }
        return instance;
    }

    /**
     * Checks the activeNetworkInfo to see whether the Device has internet.
     *
     * @return true if internet is available, false if not or if the context is null.
     */
    public static boolean isConnected(final Context context) {
        boolean connected = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // Requires a fully connected network, which is stricter than the
            // connected-or-connecting test used when resolving queued requests.
            connected = (activeNetwork != null && activeNetwork.isConnected());
        }
        return connected;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Called for each connectivity broadcast matching getIntentFilter while the receiver is
        // registered.
        checkConnectionAndResolve(context);
    }

    public void manualConnectionCheck() {
        if (currentContext != null) {
            checkConnectionAndResolve(currentContext);
        }
    }

    /**
     * Checks (again) whether the Device has internet, resolves all waiting deferreds if so
     * and notifies the listeners of the status.
     */
    private void checkConnectionAndResolve(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();

        // A connecting network counts too, so queued requests may resolve before the link is fully
        // up.
        boolean has_interwebz = network != null && network.isConnectedOrConnecting();

        if (has_interwebz) {
            for (List<Deferred<NetworkInfo, Void, Void>> list : connectionRequests.values()) {
                for (Deferred<NetworkInfo, Void, Void> dfd : list) {
                    // Only pending deferreds are resolved; jdeferred's DeferredObject throws when
                    // resolving one that has already settled.
                    if (dfd.isPending()) {
                        dfd.resolve(network);
                    }
                }
            }
            // All lists are dropped after a successful check, so this manager resolves each
            // deferred at most once.
            connectionRequests.clear();
        }

        // Listeners hear every check, true or false, while deferreds only learn of a connection.
        for (ConnectionEventListener listener : onConnectionEventListeners) {
            listener.onConnectionEvent(has_interwebz);
        }
    }

    public void registerOnActivity(final Activity activity) {
        // The most recently registered activity becomes the target of new requests and manual
        // checks.
        currentContext = activity;
        try {
            activity.registerReceiver(this, getIntentFilter());
        } catch (IllegalArgumentException ignored) {}
    }

    /**
     * Unregisters the receiver from the given Activity.
     */
    public void unregisterFromActivity(final Activity activity) {
        // Clears the current context only if it is this activity, so unregistering an older
        // activity leaves a newer one current.
        if (currentContext == activity) {
            currentContext = null;
        }

        // if the this activity still has connection requests open, reject them.
        if (connectionRequests.keySet().contains(activity)) {
            for (Deferred<NetworkInfo, Void, Void> dfd : connectionRequests.get(activity)) {
                // Rejected with a null reason, since the reject type is Void.
                dfd.reject(null);
            }
            connectionRequests.remove(activity);
        }
        try {
            // Android throws IllegalArgumentException when the receiver is not registered with
            // this activity; that case is ignored, so unregistering twice does not throw.
            activity.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {}
    }

    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return intentFilter;
    }

    public void addConnectionEventListener(ConnectionEventListener listener) {
        onConnectionEventListeners.add(listener);
    }

    public void removeConnectionEventListener(ConnectionEventListener listener) {
        onConnectionEventListeners.remove(listener);
    }

    /**
     * Returns a Promise<NetworkInfo, Void, Void> on connection status.
     * Rejected if the activity is unregistered while still waiting.
     *
     * @return a promise that resolves when Internet was found.
     */
    public Promise<NetworkInfo, Void, Void> requireInternetConnection() {
        Deferred<NetworkInfo, Void, Void> dfd = new DeferredObject<>();
        // With no current activity, isConnected returns false, so the request is queued rather
        // than resolved.
        if (isConnected(currentContext)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) currentContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            dfd.resolve(activeNetwork);
        } else {
            // Creates the activity's list on first use; later requests append to it.
            if (!connectionRequests.keySet().contains(currentContext)) {
                connectionRequests.put(currentContext, new ArrayList<Deferred<NetworkInfo, Void, Void>>());
            }
            connectionRequests.get(currentContext).add(dfd);
        }
        return dfd.promise();
    }

    /**
     * Receives the connected-or-connecting result of every check.
     */
    public interface ConnectionEventListener {
        public void onConnectionEvent(boolean isConnected);
    }
}
