/*
 * Provides a FrameLayout that owns its banner AdView and decides at runtime whether to show it.
 * Construction reads the mediation id, sets a 50dp height and starts an asynchronous check of
 * whether banner ads should display. The banner loads only once that check has answered and the
 * view is attached, whichever comes second. Each load registers the view under a random request id
 * in a static weak map and sends that id in the custom event extras, so BannerMediationReceiver
 * can find the container. Feature-matrix events on the event bus can switch ads off while the view
 * is attached.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager.AdvertisementSettingsManager;
import de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager.IAPAdvertisementManagerFactory;
import de.cyreno.android.libs.clientbackend.core.backend.CFUtils;
import de.cyreno.android.libs.clientbackend.shiny.helper.data.FeatureMatrixManager;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Container that lazily creates its own AdView once it is known
 * whether banner ads should be displayed.
 */
public class DFPBannerView extends FrameLayout {

    /**
     * Extras key under which the request id travels to BannerMediationReceiver.
     */
    public static final String KEY_AD_REQUEST_ID = "dfpBannerAdRequestId";

    /**
     * Set once shouldDisplayAd has answered; together with isAttached it decides whether
     * onAttachedToWindow or the callback starts the first load.
     */
    private boolean didLoadData;
    private boolean bannerAdsEnabled;
    private boolean isAttached = false;
    /**
     * Guards loadBanner against starting a second AdView while one request is in flight; cleared
     * by either listener outcome or by a no-ads event.
     */
    private boolean adRequestRunning = false;
    /**
     * False until the first ad loads, so the view stays hidden on the first attempt instead of
     * showing an empty strip.
     */
    private boolean didLoadBannerOnce = false;

    private String mediationId;
    private String requestId;

    /**
     * Static register from request id to view; the weak references do not keep views alive, and
     * entries are removed on detach.
     */
    private static Map<String, WeakReference<DFPBannerView>> containerRegister = new HashMap<>();

    private static final String TAG = "DFPBannerView";

    /**
     * Returns null when the id is unknown or its view has been garbage-collected.
     */
    public static DFPBannerView getContainerForRequestId(String requestId) {
        WeakReference<DFPBannerView> reference = containerRegister.get(requestId);
        if(reference == null) return null;
        return reference.get();
    }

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

    /**
     * Programmatic constructor: mediationId is taken directly, so no XML attributes are read.
     */
    public DFPBannerView(Context context, String mediationId) {
        super(context);
        Log.d(TAG, "DFPBannerView() called with: context = [" + context + "], mediationId = [" + mediationId + "]");
        this.mediationId = mediationId;
        init();
        loadDependencies();
    }

    @SuppressLint("SetTextI18n")
    private void init() {
        // A fresh UUID per instance keeps the register entries of different banner views apart.
        requestId = UUID.randomUUID().toString();
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) CFUtils.convertDpToPixel(50, getContext())));

        // In the layout editor the height is recomputed from system display metrics, and a white
        // "Banner Ad" label is shown instead of a real ad.
        if (isInEditMode()) {
            setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, Resources.getSystem().getDisplayMetrics())));
            setBackgroundResource(R.color.abc_primary_text_material_dark);
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setText("Banner Ad");
            textView.setBackgroundResource(android.R.color.white);
            textView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            addView(textView);
        }
    }

    private void readAttrs(AttributeSet attrs) {
        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DFPBannerView,
                0, 0);
        // Becomes the AdView unit id and is null when the attribute is absent; the TypedArray must
        // be recycled after reading.
        mediationId = attributes.getString(R.styleable.DFPBannerView_mediationId);
        attributes.recycle();
    }

    private void destroyAdViews() {
        // Destroys each AdView child before the children are removed, releasing its ad resources.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AdView) {
                ((AdView) child).destroy();
            }
        }
    }

    /**
     * Loads whether banner ads should be displayed
     */
    private void loadDependencies() {
        Log.d(TAG, "loadDependencies() called with: ");
        // Skipped in edit mode, so didLoadData stays false there and no banner is ever loaded.
        if(!isInEditMode()) {
            IAPAdvertisementManagerFactory factory = new IAPAdvertisementManagerFactory();
            AdvertisementSettingsManager manager = factory.getAdvertisementManager();

            manager.shouldDisplayAd(AdvertisementSettingsManager.AD_TYPE.BANNER, getContext()).done(new UIDoneCallback<Boolean>() {
                @Override
                public void done(Boolean bannerAdsEnabled) {
                    didLoadData = true;
                    DFPBannerView.this.bannerAdsEnabled = bannerAdsEnabled;
                    // If the view is not attached yet, onAttachedToWindow starts the load later
                    // because didLoadData is now true.
                    if(isAttached) {
                        loadBanner();
                    }
                }
            });
        }
    }

    /**
     * Requests a new banner from the DFP server
     */
    private void loadBanner() {
        // Edit mode and an in-flight request both make this a no-op, so a repeated attach while
        // loading does not stack requests.
        if(isInEditMode() || adRequestRunning) {
            return;
        }
        Log.d(TAG, "loadBanner() called with: " + "bannerAdsEnabled" + bannerAdsEnabled);
        if(!bannerAdsEnabled) {
            // hide view if no ads are enabled
            setVisibility(View.GONE);
            return;
        }
        // On later reloads the view keeps its current visibility while the old ad is replaced.
        if(!didLoadBannerOnce) {
            setVisibility(GONE);
        }

        // Old AdViews are destroyed and removed so the new one is the only child.
        destroyAdViews();
        removeAllViews();

        adRequestRunning = true;

        AdView adView = new AdView(getContext());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "onAdLoaded() called with: ");
                adRequestRunning = false;
                didLoadBannerOnce = true;
                // Rechecks the flag because a no-ads event may have disabled ads while the request
                // was running.
                if(bannerAdsEnabled) {
                    setVisibility(VISIBLE);
                }
                logChildHeight(DFPBannerView.this, 0);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, "onAdFailedToLoad() called with: errorCode = [" + errorCode + "]");
                adRequestRunning = false;
                // Any failure hides the whole view and drops the failed AdView.
                setVisibility(GONE);
                removeAllViews();
            }

            // Debug helper that walks down the first-child chain. For each level it logs the
            // depth, the containing group's class name, the child's measured height and its layout
            // height, with MATCH_PARENT and WRAP_CONTENT spelled out.
            public void logChildHeight(ViewGroup view, int hierachy) {
                View child = view.getChildAt(0);
                if (child != null) {
                    int lp_height = child.getLayoutParams().height;
                    String lph;
                    switch (lp_height) {
                        case LayoutParams.MATCH_PARENT:
                            lph = "match_parent";
                            break;
                        case LayoutParams.WRAP_CONTENT:
                            lph = "wrap_content";
                            break;
                        default:
                            lph = String.valueOf(lp_height);
                    }
                    Log.d("dfp banner", String.format(Locale.getDefault(), "child #%d: %s \th: %d \tlp: %s",
                            hierachy, view.getClass().getSimpleName(), child.getMeasuredHeight(), lph));
                    if(child instanceof ViewGroup) {
                        logChildHeight((ViewGroup) child, hierachy + 1);
                    }
                }
            }
        });
        Bundle extras = new Bundle();
        extras.putString(KEY_AD_REQUEST_ID, requestId);
        // Registered before loadAd so the mediation receiver can resolve the container from the
        // extras while the request runs.
        containerRegister.put(requestId, new WeakReference<>(this));

        adView.setAdUnitId(mediationId);
        adView.loadAd(new AdRequest.Builder()
                .addCustomEventExtrasBundle(BannerMediationReceiver.class, extras)
                .build());
        addView(adView);
    }

    /**
     * Event bus callback, registered only while attached. When the feature matrix enables no-ads,
     * it tears down the banner and hides the view, and later loads stay hidden because
     * bannerAdsEnabled is false.
     */
    public void onEventMainThread(FeatureMatrixManager.FeatureMatrixUpdatedEvent event) {
        if(event.getFeatureMatrix().isNoads_enabled()) {
            bannerAdsEnabled = false;
            destroyAdViews();
            adRequestRunning = false;
            removeAllViews();
            setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow() called with: ");
        super.onAttachedToWindow();
        // Starts the load here only if the display decision already arrived; otherwise the
        // shouldDisplayAd callback does it.
        isAttached = true;
        FeatureMatrixManager.EVENT_BUS.register(this);
        if(didLoadData) {
            loadBanner();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow() called with: ");
        FeatureMatrixManager.EVENT_BUS.unregister(this);
        isAttached = false;
        // After removal, a mediation lookup with this request id gets null.
        containerRegister.remove(requestId);
        super.onDetachedFromWindow();
    }
}
