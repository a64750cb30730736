// Stand-in for MNGAFBaseSashimiView of the MNG ad SDK's core, which the tree's com.soltebex files
// lack: the view of an in-feed ("Sashimi") ad. The stand-in SDK serves no ads, so none is shown.
package com.soltebex.sdk.appsfire;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGBaseAdContainer;

/**
 * Reports itself displayed once its assets are given, seen (and an impression) when it is attached
 * to a window, and clicked when tapped.
 */
public abstract class MNGAFBaseSashimiView extends FrameLayout {

    public enum AFAdSDKSashimiAdType {
        Custom
    }

    public interface EventListener {
        void onSashimiDisplayed(MNGAFBaseSashimiView sashimiView);

        void onSashimiSeen(MNGAFBaseSashimiView sashimiView);

        void onSashimiClicked(MNGAFBaseSashimiView sashimiView);
    }

    private final MNGBaseAdContainer.ImpressionListener impressionListener;
    protected final MNGAdResponse adResponse;
    protected AFAdSDKSashimiAdType sashimiAdType;
    protected Bitmap icon;
    protected Bitmap screenshot;
    protected int titleTextColor;
    protected int categoryTextColor;
    protected int taglineTextColor;
    private EventListener eventListener;

    public MNGAFBaseSashimiView(Context context, MNGBaseAdContainer.ImpressionListener impressionListener, MNGAdResponse adResponse) {
        super(context);
        this.impressionListener = impressionListener;
        this.adResponse = adResponse;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onSashimiClicked(MNGAFBaseSashimiView.this);
                }
            }
        });
    }

    public void setSashimiAdType(AFAdSDKSashimiAdType sashimiAdType) {
        this.sashimiAdType = sashimiAdType;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void provideAssets(Bitmap icon, Bitmap screenshot) {
        this.icon = icon;
        this.screenshot = screenshot;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onSashimiDisplayed(MNGAFBaseSashimiView.this);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        impressionListener.onImpression();
        if (eventListener != null) {
            eventListener.onSashimiSeen(this);
        }
    }

    public void setTitleTextColor(int color) {
        titleTextColor = color;
    }

    public void setCategoryTextColor(int color) {
        categoryTextColor = color;
    }

    public void setTaglineTextColor(int color) {
        taglineTextColor = color;
    }

    /**
     * Drops the listener and the assets; the view reports nothing more.
     */
    public void finish() {
        eventListener = null;
        icon = null;
        screenshot = null;
    }
}
