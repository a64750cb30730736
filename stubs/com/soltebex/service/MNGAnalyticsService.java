// Stand-in for MNGAnalyticsService of the MNG ad SDK's core, which the tree's com.soltebex files lack:
// uploads the stored tracking events every interval (seconds) that the event server gave.
package com.soltebex.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.soltebex.util.MNGEventAnalyticsManager;
import com.soltebex.util.MNGSharedPreferences;

/**
 * The interval is read from the SDK's preferences; a broadcast "mng_local_msg" with a new interval
 * wakes the service when it had none.
 */
public class MNGAnalyticsService extends Service {
    private static boolean running;

    private final Handler handler = new Handler();

    private final Runnable sendEvents = new Runnable() {
        @Override
        public void run() {
            MNGEventAnalyticsManager.getInstance().sendAdEventsFromThread(MNGAnalyticsService.this);
            schedule(new MNGSharedPreferences(MNGAnalyticsService.this).getTrackingEventsInterval());
        }
    };

    private final BroadcastReceiver intervalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("mng_local_msg_event".equals(intent.getStringExtra("mng_local_brodcast_msg"))) {
                schedule(intent.getLongExtra("mng_local_brodcast_msg_time", -1));
            }
        }
    };

    public static synchronized boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (MNGAnalyticsService.class) {
            running = true;
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(intervalReceiver, new IntentFilter("mng_local_msg"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        schedule(new MNGSharedPreferences(this).getTrackingEventsInterval());
        return START_STICKY;
    }

    private void schedule(long intervalSeconds) {
        handler.removeCallbacks(sendEvents);
        if (intervalSeconds > 0) {
            handler.postDelayed(sendEvents, intervalSeconds * 1000);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(sendEvents);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(intervalReceiver);
        synchronized (MNGAnalyticsService.class) {
            running = false;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
