/*
 * Loads a full-screen interstitial from the smartadserver library, using site, page and format ids
 * parsed from param. It tells the mediation listener when loading succeeds or fails. State change
 * events of the ad view drive the InterstitialAdRequest: type 0 reports display, and type 2
 * reports completion, after which the view is torn down. A loader view inflated from the
 * fullscreen loading layout is set before loading starts.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement.video;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;

import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import de.cyreno.android.libs.clientbackend.R;

public class MadvertiseInterstitialAdRequest extends AbstractVideoAdRequest implements VideoAdRequest {
	private final SASInterstitialView interstitial;
	private int site_id;
	private int format_id;
	private String page_id;

	public MadvertiseInterstitialAdRequest(Activity activity, InterstitialAdRequest request, CustomEventInterstitialListener eventListener, String param) {
		super(activity, request, eventListener, param);

		this.interstitial = new SASInterstitialView(activity);

		// param is a query string; a placeholder base makes it parseable as an Uri
		Uri paramUri = Uri.parse("http://params.example?" + param);
		// For param "site_id=1&format_id=2&page_id=home" this yields site 1, format 2 and page
		// "home"; site_id and format_id must be present and numeric, or construction throws.
		this.site_id = Integer.parseInt(paramUri.getQueryParameter("site_id"));
		this.format_id = Integer.parseInt(paramUri.getQueryParameter("format_id"));
		this.page_id = paramUri.getQueryParameter("page_id");

	}

	@Override
	public void loadAd() {
		interstitial.addStateChangeListener(new SASAdView.OnStateChangeListener() {
			@Override
			public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
				// State change types other than 0 and 2 are ignored.
				switch (stateChangeEvent.getType()) {
					case 0:
						request.notifyAdDisplay();
					break;
					case 2:
						request.notifyAdComplete();
						// Completion also removes the loader view and destroys the interstitial
						// view.
						destroy();
					break;
				}
			}
		});

		interstitial.setLoaderView(new LoadingView(activity));

		interstitial.loadAd(this.site_id, this.page_id, this.format_id, true, "", new SASAdView.AdResponseHandler() {
			@Override
			public void adLoadingCompleted(SASAdElement sasAdElement) {
				eventListener.onReceivedAd();
			}

			@Override
			public void adLoadingFailed(Exception e) {
				eventListener.onFailedToReceiveAd();
			}
		});
	}

	@Override
	public void showAd() {
	}

	@Override
	public void destroy() {
		interstitial.removeLoaderView(interstitial.getLoaderView());
		interstitial.onDestroy();
	}

	public static class LoadingView extends FrameLayout {
		public LoadingView(Context context) {
			super(context);
			inflate(context, R.layout.fullscreen_loading_view, this);
		}
	}
}
