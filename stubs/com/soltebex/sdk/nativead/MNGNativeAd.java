// Stand-in for MNGNativeAd of the MNG ad SDK's core, which the tree's com.soltebex files lack: a
// native ad request. The stand-in SDK serves no ads, so every load is answered with onError, later on
// the main thread.
package com.soltebex.sdk.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.listener.MNGNativeAdListener;

/**
 * Holds the served ad (response, icon and screenshot) once one has loaded.
 */
public class MNGNativeAd {
    protected final Context context;
    protected final String publisherId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MNGNativeAdListener nativeAdListener;
    protected MNGAdResponse adResponse;
    protected byte[] iconData;
    protected byte[] screenshotData;
    protected boolean adLoaded;

    public MNGNativeAd(Context context, String publisherId) {
        this.context = context;
        this.publisherId = publisherId;
    }

    public void setNativeAdListener(MNGNativeAdListener listener) {
        nativeAdListener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (nativeAdListener != null) {
                    nativeAdListener.onError(MNGNativeAd.this, new Exception("No ad for publisher " + publisherId));
                }
            }
        });
    }

    /**
     * Drops answers still pending and the listener.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        nativeAdListener = null;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public MNGAdResponse getAdResponse() {
        return adResponse;
    }

    public byte[] getIconData() {
        return iconData;
    }

    public byte[] getScreenshotData() {
        return screenshotData;
    }

    /**
     * The main-thread handler the ad reports through.
     */
    public Handler getHandler() {
        return handler;
    }
}
