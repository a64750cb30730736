/*
 * Smart AdServer banner. It reads format_id, site_id and page_id from adTag as query parameters,
 * creates a full-width SASBannerView 50 dp high, and hands the view to the listener on success or
 * reports a network failure.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement.networks;

import android.net.Uri;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

public class SASBannerAd extends DefaultBannerAdNetwork {
    private SASBannerView adView;
    @Override
    public void requestAd() {
        // Putting adTag after "?" makes it the query string, e.g.
        // "format_id=1&site_id=2&page_id=p".
        Uri parsedParams = Uri.parse("http://foo.de?" + adTag);
        int formatId, siteId; String pageId;
        try {
            // A missing format_id or site_id makes parseInt throw NumberFormatException on null,
            // and a missing page_id throws AssertionError. All three cases become an
            // invalid-request failure before any view is created.
            formatId = Integer.parseInt(parsedParams.getQueryParameter("format_id"));
            siteId = Integer.parseInt(parsedParams.getQueryParameter("site_id"));
            pageId = parsedParams.getQueryParameter("page_id");
            if (pageId == null) throw new AssertionError("page_id missing");
        } catch (AssertionError | NumberFormatException e){
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        adView = new SASBannerView(context);

        // Converts 50 dp to pixels for the view's height.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        adView.loadAd(siteId, pageId, formatId, true, "", new SASAdView.AdResponseHandler() {
            @Override
            public void adLoadingCompleted(SASAdElement sasAdElement) {
                listener.onAdLoaded(adView);
            }

            @Override
            public void adLoadingFailed(Exception e) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.onDestroy();
    }
}
