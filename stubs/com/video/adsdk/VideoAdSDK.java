// Stand-in for VideoAdSDK of the com.video.adsdk video ad SDK (not on Maven Central): there is never
// an ad, so prefetching and playing are answered with onAdvertisingNotAvailable, later on the main
// thread.
package com.video.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * One publisher registration at a time; registering again replaces the listener.
 */
public final class VideoAdSDK {
    private static VideoAdSDKListener listener;
    private static View embedView;

    private VideoAdSDK() {
    }

    public static synchronized void registerWithPublisherID(Context context, String publisherId, VideoAdSDKListener sdkListener) {
        listener = sdkListener;
    }

    public static void startPrefetching() {
        reportNotAvailable();
    }

    public static void playAdvertising() {
        reportNotAvailable();
    }

    public static void startAdvertising() {
        reportNotAvailable();
    }

    public static synchronized void enableEmbedView(View view) {
        embedView = view;
    }

    public static synchronized void disableEmbedView() {
        embedView = null;
    }

    private static synchronized void reportNotAvailable() {
        final VideoAdSDKListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onAdvertisingNotAvailable();
                }
            });
        }
    }
}
