// Stand-in for SmartAdServer's SASAdView (the SmartAdServer SDK is not on Maven Central): every ad
// request is answered with "no ad" through the given handler, later on the main thread.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

import java.util.ArrayList;
import java.util.List;

public abstract class SASAdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnStateChangeListener> stateChangeListeners = new ArrayList<OnStateChangeListener>();
    private View loaderView;

    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement adElement);

        void adLoadingFailed(Exception e);
    }

    public interface OnStateChangeListener {
        void onStateChanged(StateChangeEvent stateChangeEvent);
    }

    /**
     * A change of the ad view's state; type 0 is shown, 2 hidden.
     */
    public static class StateChangeEvent {
        private final int type;

        StateChangeEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    protected SASAdView(Context context) {
        super(context);
    }

    public void loadAd(final int siteId, final String pageId, final int formatId, boolean master, String target,
                       final AdResponseHandler responseHandler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseHandler.adLoadingFailed(new Exception(
                        "No ad for site " + siteId + ", page " + pageId + ", format " + formatId));
            }
        });
    }

    public void addStateChangeListener(OnStateChangeListener listener) {
        stateChangeListeners.add(listener);
    }

    /**
     * The loader view is shown over the ad view until it is removed.
     */
    public void setLoaderView(View loaderView) {
        removeLoaderView(this.loaderView);
        this.loaderView = loaderView;
        addView(loaderView);
    }

    public View getLoaderView() {
        return loaderView;
    }

    public void removeLoaderView(View loaderView) {
        if (loaderView != null) {
            removeView(loaderView);
            if (loaderView == this.loaderView) {
                this.loaderView = null;
            }
        }
    }

    /**
     * Answers still pending are dropped.
     */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        stateChangeListeners.clear();
    }
}
