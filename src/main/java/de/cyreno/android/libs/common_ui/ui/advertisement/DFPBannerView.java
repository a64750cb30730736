/*
 * A 50dp banner ad view that builds an AdView for its content. On construction it reads the
 * mediation id, from XML attributes or the constructor, and asks the IAP advertisement manager
 * whether banner ads should be displayed. The banner loads only once that answer has arrived and
 * the view is attached; whichever of the two happens last calls loadBanner. While attached, the
 * view listens on the FeatureMatrixManager event bus and removes the banner when the feature
 * matrix enables no-ads. In the layout editor it shows placeholder text instead.
 */
package de.cyreno.android.libs.common_ui.ui.advertisement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager.AdvertisementSettingsManager;
import de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager.IAPAdvertisementManagerFactory;
import de.cyreno.android.libs.clientbackend.core.backend.CFUtils;
import de.cyreno.android.libs.clientbackend.shiny.helper.data.FeatureMatrixManager;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.common_ui.R;

/**
 * Wrapper for the DFP Ad View.
 */
public class DFPBannerView extends FrameLayout {
    private static final String TAG = "DFPBannerView";


    private String mediationId;

    /**
     * Set once the shouldDisplayAd answer arrives; together with isAttached it decides which
     * callback starts the banner.
     */
    private boolean didLoadData = false;
    private boolean bannerAdsEnabled;
    private boolean isAttached = false;
    /**
     * Set while an ad load is pending; the ad listener clears it on either outcome.
     */
    private boolean adRequestRunning = false;

    public DFPBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "DFPBannerView() called with: context = [" + context + "], attrs = [" + attrs + "]");
        readAttrs(attrs);
        init();
        loadDependencies();
    }

    public DFPBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d(TAG, "DFPBannerView() called with: context = [" + context + "], attrs = [" + attrs + "], defStyleAttr = [" + defStyleAttr + "]");
        readAttrs(attrs);
        init();
        loadDependencies();
    }

    public DFPBannerView(Context context, String mediationId) {
        super(context);
        Log.d(TAG, "DFPBannerView() called with: context = [" + context + "], mediationId = [" + mediationId + "]");
        this.mediationId = mediationId;
        init();
        loadDependencies();
    }

    @SuppressLint("SetTextI18n")
    private void init() {
        // The frame is 50dp high, converted to pixels for the current density; the AdView inside
        // uses wrap_content.
        setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) CFUtils.convertDpToPixel(50, getContext())
        ));

        // isInEditMode is true only in layout preview tools, where a placeholder text stands in
        // for the ad.
        if (isInEditMode()) {
            TextView placeholder = new TextView(getContext());
            placeholder.setLayoutParams(new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setText("Banner Ad");
            placeholder.setBackgroundResource(android.R.color.white);
            placeholder.setTextColor(getResources().getColor(android.R.color.black));
            addView(placeholder);
        }
    }

    private void readAttrs(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DFPBannerView,
                0, 0);
        // mediationId stays null when the attribute is absent.
        mediationId = a.getString(R.styleable.DFPBannerView_mediationId);
        // A TypedArray must be recycled after use.
        a.recycle();
    }

    private void loadDependencies() {
        Log.d(TAG, "loadDependencies() called with: ");
        // In edit mode nothing is requested, so didLoadData stays false and no banner ever loads.
        if (!isInEditMode()) {
            new IAPAdvertisementManagerFactory()
                    .getAdvertisementManager()
                    .shouldDisplayAd(AdvertisementSettingsManager.AD_TYPE.BANNER, getContext())
                    .done(new UIDoneCallback<Boolean>() {
                        @Override
                        public void done(Boolean result) {
                            didLoadData = true;
                            bannerAdsEnabled = result;
                            // If the view is not attached yet, onAttachedToWindow starts the load
                            // later.
                            if (isAttached) loadBanner();
                        }
                    });
        }
    }

    /**
     * Each AdView child is destroyed before callers remove it, so its resources are released
     * before the view is dropped.
     */
    private void destroyAdViews() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AdView) ((AdView) child).destroy();
        }
    }

    private void loadBanner() {
        Log.d(TAG, "loadBanner() called with: bannerAdsEnabled" + bannerAdsEnabled);
        // When ads are disabled, or a request is already running, the else branch hides the whole
        // view; a running request that succeeds makes it visible again in onAdLoaded.
        if (bannerAdsEnabled && !adRequestRunning) {
            destroyAdViews();
            removeAllViews();
            adRequestRunning = true;
            AdView adView = new AdView(getContext());
            // SMART_BANNER lets the ad size itself to the screen width.
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "onAdLoaded() called with: ");
                    adRequestRunning = false;
                    // bannerAdsEnabled is checked again because a no-ads event may have arrived
                    // while the ad was loading.
                    if (bannerAdsEnabled) setVisibility(VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d(TAG, "onAdFailedToLoad() called with: errorCode = [" + errorCode + "]");
                    adRequestRunning = false;
                    // On failure the view hides and drops the failed AdView, so it takes no space.
                    setVisibility(GONE);
                    removeAllViews();
                }

                // Descends through first children only, logging for each level the parent's class
                // name and the child's measured and layout-param height.
                public void logChildHeight(ViewGroup vg, int depth) {
                    View child = vg.getChildAt(0);
                    if (child != null) {
                        String lph;
                        int lp_height = child.getLayoutParams().height;
                        switch (lp_height) {
                            case LayoutParams.WRAP_CONTENT:
                                lph = "wrap_content";
                                break;
                            case LayoutParams.MATCH_PARENT:
                                lph = "match_parent";
                                break;
                            default:
                                lph = String.valueOf(lp_height);
                        }
                        Log.d("dfp banner", String.format("child #%d: %s \th: %d \tlp: %s",
                                depth,
                                vg.getClass().getSimpleName(),
                                child.getMeasuredHeight(),
                                lph));
                        if (child instanceof ViewGroup) logChildHeight((ViewGroup) child, ++depth);
                    }
                }
            });

            adView.setAdUnitId(mediationId);
            adView.loadAd(new AdRequest.Builder().build());
            // The ad sits at the bottom centre of the fixed-height frame.
            adView.setLayoutParams(new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
            ));
            addView(adView);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Delivered on the main thread by the event bus while this view is registered; once no-ads is
     * enabled, the banner is torn down and hidden.
     */
    public void onEventMainThread(FeatureMatrixManager.FeatureMatrixUpdatedEvent event) {
        if (event.getFeatureMatrix().isNoads_enabled()) {
            bannerAdsEnabled = false;
            destroyAdViews();
            removeAllViews();
            setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow() called with: ");
        super.onAttachedToWindow();
        isAttached = true;
        // Registration happens on each attach and is undone on detach, so events only reach
        // attached views.
        FeatureMatrixManager.EVENT_BUS.register(this);
        // Every re-attach after the answer has arrived runs loadBanner again, which replaces an
        // existing banner with a new one.
        if (didLoadData) loadBanner();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow() called with: ");
        FeatureMatrixManager.EVENT_BUS.unregister(this);
        isAttached = false;
        super.onDetachedFromWindow();
    }
}
