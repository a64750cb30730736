/*
 * Smart AdServer interstitial. It reads its ids from adTag as query parameters, loads a
 * SASInterstitialView with this object as both state listener and response handler, and relies on
 * the base class to report the close only after both the show request and the completion state
 * have arrived.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement.networks;

import android.net.Uri;

import com.google.android.gms.ads.AdRequest;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

public class SmartAdServerInterstitialAd extends RetardedInterstitialAdNetwork implements SASAdView.OnStateChangeListener, SASAdView.AdResponseHandler {
    private SASInterstitialView ad;

    @Override
    public void requestAd() {
        Uri parsedParams = Uri.parse("http://foo.de?" + adTag);
        int format_id;
        int site_id;
        try {
            format_id = Integer.parseInt(parsedParams.getQueryParameter("format_id"));
            site_id = Integer.parseInt(parsedParams.getQueryParameter("site_id"));
        } catch (NumberFormatException e) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        // Unlike format_id and site_id, page_id is read outside the try block and passed on
        // exactly as returned.
        String page_id = parsedParams.getQueryParameter("page_id");

        ad = new SASInterstitialView(context);
        ad.addStateChangeListener(this);
        ad.loadAd(site_id, page_id, format_id, true, "", this);
    }

    @Override
    public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
        // State type 0 is reported as opened and type 2 as completion; all other types are
        // ignored.
        switch (stateChangeEvent.getType()) {
            case 0:
                listener.onAdOpened();
                break;
            case 2:
                onAdCompleted();
                break;
        }
    }

    @Override
    public void adLoadingCompleted(SASAdElement sasAdElement) {
        listener.onAdLoaded();
    }

    /**
     * A load failure also releases the view.
     */
    @Override
    public void adLoadingFailed(Exception e) {
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        onDestroy();
    }

    /**
     * Calls super so the context is cleared too.
     */
    @Override
    public void onDestroy() {
        if (ad != null) ad.onDestroy();
        super.onDestroy();
    }
}
