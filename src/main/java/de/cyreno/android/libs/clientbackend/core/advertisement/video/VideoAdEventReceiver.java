/*
 * Acts as an AdMob mediation custom interstitial event. When the mediation layer asks for an ad,
 * it looks up the pending InterstitialAdRequest for the activity and parses the server parameter
 * string. It stores those pairs on that request and builds one VideoAdRequest chosen by the label.
 * The created request is kept in a field so the later showInterstitial and destroy calls reach the
 * same object, so requestInterstitialAd has to run before showInterstitial.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement.video;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoAdEventReceiver implements CustomEventInterstitial {

	/**
	 * Set by requestInterstitialAd and cleared by destroy; stays null when the label matched no
	 * backend.
	 */
	private VideoAdRequest interstitialAdRequest;

	private static Pattern cacheBusterPattern = Pattern.compile("\\[cachebuster\\]");
	/**
	 * Maps the mediation label to an ad backend; a label not listed here produces no ad.
	 */
	private static final Map<String, AD_FRAMEWORK> adFrameworkMap = new HashMap<String, AD_FRAMEWORK>();

	static {
		adFrameworkMap.put("google-ima", AD_FRAMEWORK.GOOGLE_IMA);
		adFrameworkMap.put("smartstream", AD_FRAMEWORK.SMARTSTREAM);
		adFrameworkMap.put("smartadserver", AD_FRAMEWORK.MADVERTISE_INTERSTITIAL);
	}

	private enum AD_FRAMEWORK {
		GOOGLE_IMA, SMARTSTREAM, MADVERTISE_INTERSTITIAL
	}

	@Override
	public void requestInterstitialAd(CustomEventInterstitialListener eventListener, Activity appActivity, String label,
			String param, MediationAdRequest mediationAdRequest, Object extras) {
		Log.d("interstitial", "some old stuff incoming!");
		final InterstitialAdRequest request = InterstitialAdManager.getInstance().getRequest(appActivity);
		// Only a request in the REQUESTING state is served; otherwise the method returns without
		// touching the listener or this field.
		if (request != null
				&& request.getRequestState() == InterstitialAdRequest.REQUEST_STATE.REQUESTING) {
			// param is read as a URL query string, so "ad_tag=T&w=1" gives adTag T and the
			// response params {ad_tag=T, w=1}.
			Uri paramUri = Uri.parse("http://leckeres.bier.de?" + param);
			String adTag = paramUri.getQueryParameter("ad_tag");
			// Fill response parameters.
			Map<String, String> params = new HashMap<String, String>();
			for (String key : paramUri.getQueryParameterNames()) {
				params.put(key, paramUri.getQueryParameter(key));
			}
			request.setResponseParams(params);
			if (adTag != null) {
				Matcher cachebusterMatcher = cacheBusterPattern.matcher(adTag);
				// The first [cachebuster] marker in the tag is replaced by the current time in
				// milliseconds, giving a different tag value on each call.
				if (cachebusterMatcher.find()) {
					adTag = cachebusterMatcher.replaceFirst(String.valueOf(System.currentTimeMillis()));
				}
			}
			AD_FRAMEWORK targetFramework = adFrameworkMap.get(label);
			// Reset before the switch, so a null or unknown label leaves the field null and
			// nothing is loaded.
			interstitialAdRequest = null;
			InterstitialAdType interstitialAdType = null;
			if (targetFramework != null) {
				switch (targetFramework) {
				case GOOGLE_IMA:
					interstitialAdRequest = new GoogleImaVideoAdRequest(appActivity, request, eventListener, adTag);
					interstitialAdType = InterstitialAdType.VIDEO;
					break;
				case SMARTSTREAM:
					interstitialAdRequest = new SmartstreamVideoAdRequest(appActivity, request, eventListener, adTag);
					interstitialAdType = InterstitialAdType.VIDEO;
					break;
				case MADVERTISE_INTERSTITIAL:
					interstitialAdRequest = new MadvertiseInterstitialAdRequest(appActivity, request, eventListener, adTag);
					interstitialAdType = InterstitialAdType.STATIC;
					break;
				}
			}
			// The ad type is recorded on the shared request before loading starts.
			if (interstitialAdRequest != null) {
				request.setAdType(interstitialAdType);
				interstitialAdRequest.loadAd();
			}
		}
	}

	@Override
	public void showInterstitial() {
		interstitialAdRequest.showAd();
	}

	@Override
	public void destroy() {
		if (interstitialAdRequest != null) {
			interstitialAdRequest.destroy();
			// Nulling the field turns any further destroy call into a no-op.
			interstitialAdRequest = null;
		}
	}
}
