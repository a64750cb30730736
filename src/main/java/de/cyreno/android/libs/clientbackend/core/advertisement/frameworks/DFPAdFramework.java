/*
 * Shows a 320x50 Google publisher banner and reloads it 40 seconds after each successful load.
 * loadAdvertisement builds the view, wires load results to the caller's handler and starts the
 * first request. Each success schedules one RotationTask on a single-thread scheduler, and that
 * task posts the next request to the UI thread. The loads therefore form a chain that ends after a
 * failed load, after stop, or when the context is not an Activity.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement.frameworks;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.cyreno.android.libs.clientbackend.core.advertisement.CFAdFramework;
import de.cyreno.android.libs.clientbackend.core.advertisement.CFAdRequestHandler;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DFPAdFramework implements CFAdFramework {

    private String adUnitId;
    private Context context;
    private ScheduledExecutorService rotationService;
    private PublisherAdView adView;

    /**
     * 40 * 1000 = 40000, read as milliseconds when scheduling.
     */
    private static final int ROTATION_INTERVAL = 40 * 1000;

    public DFPAdFramework(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.rotationService = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public View loadAdvertisement(int adZoneIndex, final CFAdRequestHandler handler) {
        // Each call replaces the field, so rotation and stop act on the view from the latest call.
        adView = new PublisherAdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSizes(new AdSize(320, 50));

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                handler.onFailure();
            }

            @Override
            public void onAdLoaded() {
                handler.onSuccess(adView);
                try {
                    // The chain continues only from here, with one task per successful load. After
                    // stop has shut the scheduler down, schedule throws
                    // RejectedExecutionException, which is swallowed so that a late load does not
                    // crash.
                    rotationService.schedule(new RotationTask(), ROTATION_INTERVAL, TimeUnit.MILLISECONDS);
                } catch (RejectedExecutionException e) {
                    //ignored
                }
            }
        });
        loadAd();
        return adView;
    }

    private void loadAd() {
        adView.loadAd(new PublisherAdRequest.Builder().build());
    }

    @Override
    public void stop() {
        rotationService.shutdownNow();
        adView.destroy();
    }

    public class RotationTask implements Runnable {

        @Override
        public void run() {
            // Without an Activity there is no UI thread to post to, so the task does nothing and
            // rotation stops.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadAd();
                    }
                });
            }
        }
    }
}
