/*
 * Acts as the Google Mobile Ads custom banner event: it parses the server parameter string as a
 * query, picks a BannerAdNetwork implementation by its "network" value, and hands it the context,
 * listener and ad tag. When the request extras carry a DFPBannerView request id, it also passes
 * the container view. The chosen network is kept so that onPause, onResume and onDestroy can be
 * forwarded to it.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import de.cyreno.android.libs.clientbackend.shiny.advertisement.networks.MNGBannerAd;
import de.cyreno.android.libs.clientbackend.shiny.advertisement.networks.SASBannerAd;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BannerMediationReceiver implements CustomEventBanner {

    /**
     * Matches the literal text [cachebuster] in an ad tag; only the first match is replaced, with
     * the current time in milliseconds.
     */
    private static final Pattern cacheBusterPattern = Pattern.compile("\\[cachebuster\\]");

    /**
     * Maps the network query value to its implementation class; newInstance needs an accessible
     * no-argument constructor on each class.
     */
    private static final Map<String, Class<? extends BannerAdNetwork>> AD_NETWORKS;
    static {
        AD_NETWORKS = new HashMap<>();
        AD_NETWORKS.put("mng", MNGBannerAd.class);
        AD_NETWORKS.put("sas", SASBannerAd.class);
    }

    /**
     * Null until a request instantiates a network, so lifecycle calls do nothing before that.
     */
    private BannerAdNetwork network;

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener bannerListener, String s, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        Log.d("dfpbanner", "mediation: " + s);

        // Prefixing a fixed base URI lets Uri parse the parameter as a query string, e.g.
        // network=sas&ad_tag=abc gives network "sas" and ad tag "abc".
        Uri paramUri = Uri.parse("http://foo.de?"+s);
        String adTag = paramUri.getQueryParameter("ad_tag");
        String networkName = paramUri.getQueryParameter("network");

        if(adTag != null) {
            Matcher cachebusterMatcher = cacheBusterPattern.matcher(adTag);
            if(cachebusterMatcher.find()) {
                adTag = cachebusterMatcher.replaceFirst(String.valueOf(System.currentTimeMillis()));
            }
        }

        // A missing or unregistered network fails with INVALID_REQUEST, and a class that cannot be
        // instantiated fails with INTERNAL_ERROR; both return before any network setter runs.
        if(networkName != null && AD_NETWORKS.containsKey(networkName)) {
            try {
                network = AD_NETWORKS.get(networkName).newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                bannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                return;
            }
        } else {
            bannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        Log.d("dfpbanner", "using network " + network.getClass().getSimpleName());
        if(bundle != null && bundle.containsKey(DFPBannerView.KEY_AD_REQUEST_ID)) {
            String requestId = bundle.getString(DFPBannerView.KEY_AD_REQUEST_ID);
            // The lookup gives null when the id was never registered, the view was detached, or it
            // was garbage-collected, and that null is what setContainer receives.
            DFPBannerView container = DFPBannerView.getContainerForRequestId(requestId);
            network.setContainer(container);
        }

        network.setContext(context);
        network.setAdTag(adTag);
        network.setBannerListener(bannerListener);
        network.requestAd();
    }

    @Override
    public void onDestroy() {
        if(network != null) {
            network.onDestroy();
        }
    }

    @Override
    public void onPause() {
        if(network != null) {
            network.onPause();
        }
    }

    @Override
    public void onResume() {
        if(network != null) {
            network.onResume();
        }
    }
}
