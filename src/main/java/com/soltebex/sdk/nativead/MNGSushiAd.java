/*
 * Wraps a loaded native ad as a full-screen ad that is shown in MNGNativeAdActivity. The
 * constructor registers a local broadcast receiver under an action that is unique to this
 * instance, and the same action is passed to the activity as ad_listener_id. showAd writes the
 * screenshot to a temporary cache file and starts the activity with the ad response, the icon
 * bytes and the file path. If the start succeeds, the ad is marked shown, impressions are
 * recorded, and the listener is told. CLICKED and ClOSED broadcasts drive click tracking and
 * dismissal, and destroy unregisters the receiver.
 */
package com.soltebex.sdk.nativead;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.listener.MNGSushiAdListener;
import com.soltebex.sdk.util.MNGAction;
import com.soltebex.sdk.util.MNGDebugLog;
import com.soltebex.sdk.util.MNGUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;

/**
 * 
 * This class wraps a “Sushi” ad view, and provides control over its lifecycle.
 *
 */
public class MNGSushiAd {

	/**
	 * This is the extra key under which the receiver reads the MNGAction from each broadcast.
	 */
	public static final String BRODCAST_TAG = "message";
	private static final String TAG = MNGSushiAd.class.getSimpleName();

	private String mInterstitialAdId;
	private Context mContext;
	private MNGSushiAdListener mSushiAdListener;
	private MNGDisplayableNativeAd mNativeAd;

	private BroadcastReceiver mAdActivityBrodcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MNGAction message = (MNGAction) intent.getExtras().getSerializable(BRODCAST_TAG);
			Log.d(TAG, "onReceive with intent: " + intent);
			switch (message) {
				case CLICKED :
					notifyAdClicked();
					break;
				// Closing consumes the ad and clears the shown flag, so the showAd guard no longer
				// blocks on it.
				case ClOSED :
					mNativeAd.consumeAd();
					mNativeAd.setIsShown(false);
					notifyAdDismissed();
					break;
				default :
					break;
			}
		}
	};

	/**
	 * Creates a new Sushi ad.
	 * 
	 * @param context
	 *            the context to run the ad on
	 * @param nativeAd
	 *            the native ad
	 */
	public MNGSushiAd(Context context, MNGDisplayableNativeAd nativeAd) {
		mContext = context;
		mNativeAd = nativeAd;
		mNativeAd.setNativeAdType(1);

		// A timestamp is added to the action string so that separate instances normally do not
		// receive each other's broadcasts.
		mInterstitialAdId = "com.soltebex.sdk.appsfire.AFInterstitialAd-event-listner " + new Timestamp(System.currentTimeMillis());
		// The receiver stays registered until destroy is called.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mAdActivityBrodcast, new IntentFilter(mInterstitialAdId));
	}

	/**
	 * Destroy and cleanup.
	 */
	public void destroy() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mAdActivityBrodcast);
	}

	private void notifyAdDisplayed() {
		// The listener is called on the native ad's handler rather than inline in
		// onStartAdActivity.
		mNativeAd.getHandler().post(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "ad displayed");
				if (mSushiAdListener != null) mSushiAdListener.onInterstitialDisplayed(MNGSushiAd.this);
			}
		});
	}

	private void notifyAdClicked() {
		Log.d(TAG, "notifyAdClicked");
		if (mNativeAd != null) mNativeAd.doClickAction();
		if (mSushiAdListener != null) mSushiAdListener.onAdClicked(MNGSushiAd.this);
	}

	private void notifyAdDismissed() {
		Log.d(TAG, "notifyAdDismissed");
		if (mSushiAdListener != null) mSushiAdListener.onInterstitialDismissed(MNGSushiAd.this);
	}

	/**
	 * Presents the ad activity.
	 */
	public void showAd() {
		// This stops a second activity from starting while one is already shown or while no ad has
		// loaded.
		if (!mNativeAd.isAdLoaded() || mNativeAd.isShown()) {
			Log.d(TAG, "Not loaded or already showing, bail");
			return;
		}

		if (MNGUtils.isNetworkAvailable(mContext)) {
			Log.d(TAG, "Network is available, attempt showing");
			try {
				// create a temp file for the screenshot in the cache directory
				File outputDir = mContext.getCacheDir();
				// createTempFile adds a generated part to the name, so each show writes a separate
				// file in the cache directory.
				File outputFile = File.createTempFile("soltebex", "afscr", outputDir);

				// write the screenshot to local storage
				FileOutputStream fos = new FileOutputStream(outputFile);
				// The stream is closed even if the write fails; that exception is then caught
				// below and no activity starts.
				try {
					fos.write(mNativeAd.getScreenshotData());
				} finally {
					fos.close();
				}

				Intent intent = new Intent(mContext, MNGNativeAdActivity.class);
				intent.putExtra("ad_extra", mNativeAd.getAdResponse());
				intent.putExtra("ad_listener_id", mInterstitialAdId);
				intent.putExtra("icon", mNativeAd.getIconData());
				intent.putExtra("screenshot", outputFile.getAbsolutePath());

				startActivity(intent);
			} catch (Exception ex) {
				Log.e(TAG, "exception showing ad: " + ex.toString(), ex);
			}
		} else {
			// Without a network only a debug line is logged, and the listener gets no callback.
			MNGDebugLog.d(TAG, "No network available. Cannot show Ad.");
		}

	}

	/**
	 * Gets the displayable native ad object associated with the Sushi ad.
	 * 
	 * @return the native ad
	 */
	public MNGDisplayableNativeAd getNativeAd() {
		return mNativeAd;
	}

	private void startActivity(Intent i) {
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK on Android.
		if (!(mContext instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			mContext.startActivity(i);
			// This runs only if startActivity did not throw, so a missing manifest entry leaves
			// the ad unshown and uncounted.
			onStartAdActivity();
		} catch (ActivityNotFoundException ex) {
			MNGDebugLog.e(TAG, "unsureActivity wasn't declared in manifest " + ex.toString());
		}
	}

	private void onStartAdActivity() {
		MNGAdResponse adResponse = mNativeAd.getAdResponse();
		// The ad is marked shown before the impression calls, which makes showAd refuse a second
		// show until a ClOSED broadcast arrives.
		mNativeAd.setIsShown(true);
		adResponse.callAdImpressionUrl();
		if (mNativeAd != null) mNativeAd.doImpressionAction();
		notifyAdDisplayed();
	}

	/**
	 * Gets the Sushi ad listener.
	 * 
	 * @return the Sushi ad listener
	 */
	public MNGSushiAdListener getSushiAdListener() {
		return mSushiAdListener;
	}

	/**
	 * Sets the Sushi ad listener.
	 * 
	 * @param interstitialAdListener
	 *            the new Sushi ad listener
	 */
	public void setSushiAdListener(MNGSushiAdListener interstitialAdListener) {
		mSushiAdListener = interstitialAdListener;
	}

}
