/*
 * Loads a 320x50 banner from the SolteBex SDK. The app key is the middle part of a three-part,
 * slash-separated adTag, and the whole adTag is the placement id. If the SDK is not initialized
 * yet, this object waits on MNGInitEventHub before building the banner. The loaded view goes to
 * the listener, and its reported heights are applied to the enclosing DFPBannerView in pixels.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement.networks;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.soltebex.SolteBexFactory;
import com.soltebex.listener.SolteBexSDKFactoryListener;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.util.MNGFrame;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.backend.CFUtils;
import de.cyreno.android.libs.clientbackend.shiny.advertisement.DFPBannerView;
import de.cyreno.android.libs.clientbackend.shiny.advertisement.MNGInitEventHub;

import java.lang.ref.WeakReference;

public class MNGBannerAd extends DefaultBannerAdNetwork implements MNGBannerListener, SolteBexSDKFactoryListener {
    private static final String TAG = MNGBannerAd.class.getSimpleName();
    /**
     * Held weakly so this object does not keep the loaded view alive. It is read only in
     * updateViewHeight.
     */
    private WeakReference<View> adView;
    /**
     * Optional explicit container. When it is null, the view to resize is found by walking up from
     * the ad view.
     */
    private DFPBannerView container;

    @Override public void setContainer(DFPBannerView container) {
        this.container = container;
    }

    @Override
    public void requestAd() {
        String appKey = parseAppIdFromAdTag();
        Log.d(TAG, "requestAd: " + appKey);
        // If the key is missing (adTag null or not three parts) or there is no context, the
        // request fails as an internal error before the SDK is touched.
        if(appKey != null && context != null) {
            SolteBexFactory.initialize(context, appKey);
            SolteBexFactory.setDebugModeEnabled(context.getResources().getBoolean(R.bool.debug));
            // If the SDK is ready right away, the banner is built now. Otherwise this object is
            // registered with the hub, which is set as the SDK listener and calls back later. The
            // hub holds its keys weakly, so this object must be referenced elsewhere until the
            // callback arrives.
            if(SolteBexFactory.isInitialized()){
                onSolteBexSDKFactoryDidFinishInitializing();
            } else {
                MNGInitEventHub.getInstance().addEventListener(this);
                SolteBexFactory.setSolteBexSDKFactoryListener(MNGInitEventHub.getInstance());
            }
        } else {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
        }
    }

    /**
     * Overridable factory creation, used only by onSolteBexSDKFactoryDidFinishInitializing.
     */
    public SolteBexFactory getFactory(Context context){
        return new SolteBexFactory(context);
    }

    @Override
    public void onSolteBexSDKFactoryDidFinishInitializing() {
        Log.d(TAG, "onSolteBexSDKFactoryDidFinishInitializing: " + adTag);
        SolteBexFactory factory = getFactory(context);
        factory.setBannerListener(this);
        // The placement id is the whole adTag. For example, with "x/key/y" the app key is "key",
        // but the placement id is "x/key/y".
        factory.setPlacementId(adTag);
        // Asks for a 320x50 dp frame. A false return is reported as a network failure.
        if(!factory.createBanner(new MNGFrame(320, 50))) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        }
    }

    @Override
    public void bannerDidLoad(View view, int preferredHeightDp) {
        Log.d(TAG, "bannerDidLoad() called with: " + "view = [" + view + "]");
        adView = new WeakReference<>(view);
        listener.onAdLoaded(view);
        // The height is applied after the listener receives the view. Without an explicit
        // container, the parent walk finds a DFPBannerView only once the view has been attached.
        updateViewHeight(preferredHeightDp);
    }

    @Override
    public void bannerDidFail(Exception e) {
        Log.d(TAG, "bannerDidFail() called with: " + "e = [" + e + "]");
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
    }

    @Override
    public void bannerResize(MNGFrame mngFrame) {
        int height = mngFrame.getHeight();
        int width = mngFrame.getWidth();
        Log.d(TAG, String.format("bannerResize: %dx%d dp", width, height));
        updateViewHeight(height);
    }

    /**
     * The view to resize is the container if one is set, otherwise the nearest DFPBannerView
     * ancestor of the ad view; if neither exists, nothing changes. A negative height falls back to
     * 50 dp. Any other height is treated as dp and converted to pixels, e.g. 250 becomes 250 times
     * the screen density.
     */
    private void updateViewHeight(int height) {
        View targetView = adView.get();
        if(container != null){
            targetView = container;
        } else {
            while(targetView != null && !(targetView instanceof DFPBannerView)){
                targetView = (View) targetView.getParent();
            }
        }
        if(targetView != null){
            Log.d(TAG, "bannerResize: setting banner height to " + height + "dp on " + targetView.getClass().getSimpleName());
            targetView.getLayoutParams().height = height < 0 ?
                    (int)CFUtils.convertDpToPixel(50, targetView.getContext()) :
                    (int)CFUtils.convertDpToPixel(height, targetView.getContext());

            targetView.requestLayout();
        }
    }

    /**
     * Splits on "/" and keeps the middle part only when there are exactly three parts: "a/b/c"
     * gives "b", while "a/b", "a/b/c/d" and "a/b/" (split drops the trailing empty string) give
     * null.
     */
    private String parseAppIdFromAdTag(){
        String appKey = null;
        if(adTag != null){
            String[] split = adTag.split("/");
            if(split.length == 3) {
                appKey = split[1];
            }
        }
        return appKey;
    }

}
