/*
 * Runs an interstitial request through a custom mediation waterfall and reports the outcome as a
 * promise. requestAd loads a Google InterstitialAd whose extras carry this instance's uuid, and it
 * opens an empty entry list under that uuid in a static map; addMediationEntry appends server
 * parameters to that list. When the Google ad fails to load, popMediationEntry takes the oldest
 * entry, builds the named InterstitialAdNetwork, wraps its listener in any enabled hooks and
 * requests it. Each further failure pops the next entry until none remain. The promise resolves on
 * close with whether the ad was opened, and settling it clears both the list and the deferred.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import de.cyreno.android.libs.clientbackend.shiny.advertisement.hooks.BannerOverrideHook;
import de.cyreno.android.libs.clientbackend.shiny.advertisement.hooks.InterstitialEventHook;
import de.cyreno.android.libs.clientbackend.shiny.advertisement.networks.GoogleImaInterstitialAd;
import de.cyreno.android.libs.clientbackend.shiny.advertisement.networks.MNGInterstitialAd;
import de.cyreno.android.libs.clientbackend.shiny.advertisement.networks.SmartstreamInterstitialAd;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SuccessDeferred;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SuccessPromise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

public class DfpInterstitialAd {

    public static final String KEY_AD_REQUEST_ID = "adRequestId";

    private static final Pattern cacheBusterPattern = Pattern.compile("\\[cachebuster\\]");

    /**
     * Static and shared by all instances: maps the uuid of each pending request to its queued
     * server parameter strings, which are consumed first in, first out.
     */
    private static ConcurrentMap<String, List<String>> mediationEntries = new ConcurrentHashMap<>();

    private static final Map<String, Class<? extends InterstitialAdNetwork>> AD_NETWORKS;
    static {
        AD_NETWORKS = new HashMap<>();
        AD_NETWORKS.put("google-ima", GoogleImaInterstitialAd.class);
        AD_NETWORKS.put("smartstream", SmartstreamInterstitialAd.class);
        AD_NETWORKS.put("mng", MNGInterstitialAd.class);
    }

    /**
     * Maps a query parameter name to a hook class; a hook is considered only when the server
     * parameter contains that name.
     */
    private static final Map<String, Class<? extends InterstitialEventHook>> HOOKS;
    static {
        HOOKS = new HashMap<>();
        HOOKS.put("banner_override", BannerOverrideHook.class);
    }

    private final String uuid;
    private Context context;
    /**
     * Non-null while a request is pending; the always callback sets it back to null once the
     * promise settles.
     */
    private SuccessDeferred<Boolean> requestDfd;

    /**
     * Appends only when requestAd has already opened a list for this id, so entries for unknown or
     * finished requests are dropped.
     */
    public static void addMediationEntry(String id, String serverParameter) {
        if(mediationEntries.containsKey(id)) {
            mediationEntries.get(id).add(serverParameter);
        }

    }

    public DfpInterstitialAd(Context context) {
        this.context = context;
        uuid = UUID.randomUUID().toString();
    }

    public SuccessPromise<Boolean> requestAd(String adId) {
        // A second call while a request is pending returns the same promise without loading again.
        if(requestDfd != null) {
            return requestDfd.promise();
        }
        requestDfd = new SuccessDeferred<>();
        // Registered before anything can settle the deferred, so the uuid list and requestDfd are
        // cleared on resolve and on reject alike.
        requestDfd.always(new AlwaysCallback<Boolean, Exception>() {
            @Override
            public void onAlways(Promise.State state, Boolean aBoolean, Exception e) {
                mediationEntries.remove(uuid);
                requestDfd = null;
            }
        });
        Log.d("dfp interstitial", "requesting: " + adId);

        mediationEntries.put(uuid, new ArrayList<String>());

        final InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(adId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // The Google ad failing to load is what starts the custom waterfall.
                popMediationEntry();
            }
        });


        Bundle extras = new Bundle();
        extras.putString(KEY_AD_REQUEST_ID, uuid);

        AdRequest adRequest = new AdRequest.Builder()
                .addCustomEventExtrasBundle(InterstitialMediationReceiver.class, extras)
                .build();
        ad.loadAd(adRequest);
        return requestDfd.promise();
    }

    protected void popMediationEntry() {
        // Ignores calls once the promise is settled, e.g. after onDestroy or a close, so late
        // failures do nothing.
        if(requestDfd == null || !requestDfd.isPending()) {
            return;
        }
        // A missing or exhausted list rejects with NO_FILL, e.g. on the third failure when two
        // entries were queued.
        if(mediationEntries.get(uuid) == null || mediationEntries.get(uuid).isEmpty()) {
            requestDfd.reject(new DfpAdException(AdRequest.ERROR_CODE_NO_FILL));
            return;
        }
        String serverParameter = mediationEntries.get(uuid).remove(0);
        // The fixed base URI lets Uri parse the entry as a query string.
        Uri paramUri = Uri.parse("http://foo.de?"+serverParameter);
        String adTag = paramUri.getQueryParameter("ad_tag");
        String networkName = paramUri.getQueryParameter("network");

        InterstitialAdNetwork adNetwork;

        // An unknown network or a failed instantiation rejects the whole request instead of trying
        // the next entry.
        if(networkName == null || !AD_NETWORKS.containsKey(networkName)) {
            requestDfd.reject(new DfpAdException(AdRequest.ERROR_CODE_INVALID_REQUEST));
            return;
        }

        try {
            adNetwork = AD_NETWORKS.get(networkName).newInstance();
        } catch (InstantiationException e) {
            requestDfd.reject(new DfpAdException(AdRequest.ERROR_CODE_INVALID_REQUEST));
            return;
        } catch (IllegalAccessException e) {
            requestDfd.reject(new DfpAdException(AdRequest.ERROR_CODE_INVALID_REQUEST));
            return;
        }
        final InterstitialAdNetwork network = adNetwork;


        Log.d("dfp interstitial", "using network " + networkName);

        CustomEventInterstitialListener listener = new CustomEventInterstitialListener() {

            private static final String TAG = "dfp interstitial";

            // Set by onAdOpened and reported as the resolved value on close.
            boolean opened = false;
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "onAdLoaded() called with: " + "");
                // The network is shown as soon as it reports a load.
                network.showInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, "onAdFailedToLoad() called with: " + "i = [" + errorCode + "]");
                popMediationEntry();
            }

            @Override
            public void onAdOpened() {
                Log.d(TAG, "onAdOpened() called with: " + "");
                opened = true;
            }

            @Override
            public void onAdClicked() {
                Log.d(TAG, "onAdClicked() called with: " + "");
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed() called with: " + "");
                // Resolves with true only if onAdOpened was seen before the close.
                if(requestDfd != null) {
                    requestDfd.resolve(opened);
                }
            }

            @Override
            public void onAdLeftApplication() {
                Log.d(TAG, "onAdLeftApplication() called with: " + "");
            }
        };

        Set<String> queryParameterNames = paramUri.getQueryParameterNames();

        // Each enabled hook becomes the new outer listener and forwards to the previous one via
        // setNext, so the hook added last sees events first.
        for (String key : queryParameterNames) {
            if(HOOKS.containsKey(key)) {
                InterstitialEventHook hook;
                try {
                    hook = HOOKS.get(key).newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    continue;
                }
                // The hook decides from the parameter's value whether it applies; hooks that fail
                // to instantiate are skipped.
                if(!hook.isEnabled(paramUri.getQueryParameter(key))) continue;
                hook.setNext(listener);
                listener = hook;
            }
        }



        // Replaces the first [cachebuster] in the tag with the current time in milliseconds.
        if(adTag != null) {
            Matcher cachebusterMatcher = cacheBusterPattern.matcher(adTag);
            if(cachebusterMatcher.find()) {
                adTag = cachebusterMatcher.replaceFirst(String.valueOf(System.currentTimeMillis()));
            }
        }



        network.setContext(context);
        network.setAdTag(adTag);
        network.setInterstitialListener(listener);
        network.requestAd();
    }

    public void onDestroy() {
        if(requestDfd != null && requestDfd.isPending()) {
            // A pending request is rejected with code -1, which also runs the cleanup callback.
            requestDfd.reject(new DfpAdException(-1));
        }
    }
}
