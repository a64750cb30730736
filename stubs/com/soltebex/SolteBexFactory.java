// Stand-in for SolteBexFactory, the entry point of the MNG ad SDK's core, which the tree's
// com.soltebex files lack. It initializes at once and answers every banner and interstitial request
// with "no ad" through the listener set for it, later on the main thread.
package com.soltebex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.listener.SolteBexSDKFactoryListener;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGSharedPreferences;

/**
 * initialize keeps the first app id it is given and then reports to the factory listener, on the
 * main thread. Instances make the ad requests, once initialized.
 */
public class SolteBexFactory {
    private static final String TAG = SolteBexFactory.class.getSimpleName();

    private static boolean initializing;
    private static boolean initialized;
    private static boolean debugModeEnabled;
    private static SolteBexSDKFactoryListener factoryListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MNGBannerListener bannerListener;
    private MNGInterstitialListener interstitialListener;
    private String placementId;

    public static synchronized void initialize(Context context, String appId) {
        if (initializing || initialized) {
            return;
        }
        initializing = true;
        new MNGSharedPreferences(context).setAppId(appId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SolteBexSDKFactoryListener listener;
                synchronized (SolteBexFactory.class) {
                    initializing = false;
                    initialized = true;
                    listener = factoryListener;
                }
                if (listener != null) {
                    listener.onSolteBexSDKFactoryDidFinishInitializing();
                }
            }
        });
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void setDebugModeEnabled(boolean enabled) {
        debugModeEnabled = enabled;
    }

    public static synchronized void setSolteBexSDKFactoryListener(SolteBexSDKFactoryListener listener) {
        factoryListener = listener;
    }

    public SolteBexFactory(Context context) {
    }

    public void setBannerListener(MNGBannerListener listener) {
        bannerListener = listener;
    }

    public void setInterstitialListener(MNGInterstitialListener listener) {
        interstitialListener = listener;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Returns false when no request was made: the SDK is not initialized yet, or no listener is
     * set to hear the answer.
     */
    public boolean createBanner(MNGFrame frame) {
        if (!isInitialized() || bannerListener == null) {
            return false;
        }
        final MNGBannerListener listener = bannerListener;
        final Exception noAd = noAd("banner " + frame.getWidth() + "x" + frame.getHeight());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.bannerDidFail(noAd);
            }
        });
        return true;
    }

    public boolean createInterstitial() {
        if (!isInitialized() || interstitialListener == null) {
            return false;
        }
        final MNGInterstitialListener listener = interstitialListener;
        final Exception noAd = noAd("interstitial");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.interstitialDidFail(noAd);
            }
        });
        return true;
    }

    private Exception noAd(String format) {
        if (debugModeEnabled) {
            MNGDebugLog.d(TAG, "no " + format + " ad for placement " + placementId);
        }
        return new Exception("No ad for placement " + placementId);
    }
}
