/*
 * Holds what every video ad request needs: the hosting activity, the mediation listener that hears
 * whether the load succeeded or failed, a provider-specific parameter string, and the
 * InterstitialAdRequest told about display and completion.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement.video;

import android.app.Activity;

import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

public abstract class AbstractVideoAdRequest implements VideoAdRequest {
	protected final Activity activity;
	protected final CustomEventInterstitialListener eventListener;
	protected final String param;
	protected InterstitialAdRequest request;

	public AbstractVideoAdRequest(Activity activity, InterstitialAdRequest request, CustomEventInterstitialListener eventListener, String param) {
		this.activity = activity;
		this.request = request;
		this.eventListener = eventListener;
		this.param = param;
	}

}
