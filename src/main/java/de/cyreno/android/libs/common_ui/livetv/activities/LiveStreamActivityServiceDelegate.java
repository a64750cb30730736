/*
 * Binds an activity to LiveStreamDataService while it is visible: onStart binds with
 * BIND_AUTO_CREATE, the connection callbacks record whether the binding is up, and onStop unbinds
 * only when it is. The host activity forwards onStart, onStop and onDestroy in that order.
 */
package de.cyreno.android.libs.common_ui.livetv.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import de.cyreno.android.libs.common_ui.livetv.LiveStreamDataService;

public class LiveStreamActivityServiceDelegate {

    private Activity delegator;
    /**
     * Set only by the connection callbacks, so it stays false until the service has connected.
     */
    boolean bound = false;

    public LiveStreamActivityServiceDelegate(Activity delegator) {
        this.delegator = delegator;
    }

    public void onStart() {
        Intent serviceIntent = new Intent(delegator, LiveStreamDataService.class);
        delegator.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    public void onStop() {
        if (bound) {
            delegator.unbindService(connection);
            bound = false;
        }
    }

    public void onDestroy() {
        // Drops the activity reference, so onStart must not be called afterwards.
        delegator = null;
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }
    };
}
