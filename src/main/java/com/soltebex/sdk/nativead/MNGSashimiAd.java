package com.soltebex.sdk.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.ViewGroup;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGBaseAdContainer;
import com.soltebex.sdk.appsfire.MNGAFBaseSashimiView;
import com.soltebex.sdk.appsfire.MNGAFSashimiView;
import com.soltebex.sdk.listener.MNGSashimiAdListener;
import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.sdk.util.MNGUtils;

import java.lang.reflect.Constructor;

/**
 * This class wraps a “Sashimi” ad view,
 * and provides control over its logic, window and properties.
 */
public class MNGSashimiAd implements MNGBaseAdContainer.ImpressionListener {

	private static final String TAG = MNGSashimiAd.class.getSimpleName();
	
	private Context mContext;
	private MNGSashimiAdListener mSashimiAdListener;
	
	private boolean mDisplayed;

	private MNGDisplayableNativeAd mNativeAd;
	
	private MNGAFBaseSashimiView mSashimiView;

	/**
	 * Instantiates a new mNGSashimi ad. 
	 * 
	 * @param context the context to run the ad from
	 * @param nativeAd the native ad
	 * @param size the size of the ad view
	 * @param sashimiAdType the type of the ad
	 */
	MNGSashimiAd(Context context, MNGDisplayableNativeAd nativeAd, MNGAdSize size, MNGAFBaseSashimiView.AFAdSDKSashimiAdType sashimiAdType) {
		mContext = context;
		mNativeAd = nativeAd;
		// Sets native ad type 5 on the ad passed in. The reflective constructor leaves the type
		// unchanged.
		mNativeAd.setNativeAdType(5);
		
		mSashimiAdListener = null;
		mDisplayed = false;
		
		// create the appropriate kind of view (they differ only in their layout)
		mSashimiView = new MNGAFSashimiView(mContext, this, mNativeAd.getAdResponse());
		mSashimiView.setSashimiAdType(sashimiAdType);
		
		// Changes the caller's MNGAdSize when its width is -1.
		if( size.getWidth() == -1 ) {
			// Fill width = screen width in DP
			size.setWidth(MNGUtils.getScreenWidthDP(mContext));
		}

		int width = (int)MNGUtils.convertDpToPixel(size.getWidth(), mContext );
		int height = (int)MNGUtils.convertDpToPixel(size.getHeight(), mContext );
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
		Log.d(TAG, "requested size: " + width + " x " + height);
		mSashimiView.setLayoutParams(params);
		
		initializeView();
	}
	
	/**
	 * Builds a custom view class by reflection. The class must extend MNGAFBaseSashimiView and
	 * have a public (Context, ImpressionListener, MNGAdResponse) constructor. Failures are only
	 * logged. If the view cannot be created, getView returns null. A later failure leaves the view
	 * without assets or an event listener.
	 */
	MNGSashimiAd(Context context, MNGDisplayableNativeAd nativeAd, MNGAdSize size, Class<?> adClass) {
		mContext = context;
		mNativeAd = nativeAd;
		
		mSashimiAdListener = null;
		
		try {
			Constructor<?> ctor = adClass.getConstructor(Context.class, MNGBaseAdContainer.ImpressionListener.class, MNGAdResponse.class);
			mSashimiView = (MNGAFBaseSashimiView) ctor.newInstance(mContext, this, mNativeAd.getAdResponse());
		
			Log.d(TAG, "created custom Sashimi view with class " + adClass.getSimpleName());
			mSashimiView.setSashimiAdType(MNGAFBaseSashimiView.AFAdSDKSashimiAdType.Custom);
			
			if( size.getWidth() == -1 ) {
				// Fill width = screen width in DP
				size.setWidth(MNGUtils.getScreenWidthDP(mContext));
			}
	
			int width = (int)MNGUtils.convertDpToPixel(size.getWidth(), mContext );
			int height = (int)MNGUtils.convertDpToPixel(size.getHeight(), mContext );
			
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
			Log.d(TAG, "requested size: " + width + " x " + height);
			mSashimiView.setLayoutParams(params);
			
			initializeView();
		} catch(Exception ex) {
			Log.e(TAG, "exception creating view: " + ex.toString(), ex);
		}
	}
	
	/**
	 * Free resources used by the native ad.
	 */
	public void destroy() {
		// Only finishes the view. The native ad is left to its owner.
		if(mSashimiView != null){
			mSashimiView.finish();
		}
	}
	
	/**
	 * Icon and screenshot byte arrays must be non-null. Bytes that BitmapFactory cannot decode
	 * give a null bitmap rather than an exception.
	 */
	private void initializeView() {
		byte[] iconImageBytes = mNativeAd.getIconData();
		Bitmap iconBm = BitmapFactory.decodeByteArray(iconImageBytes, 0, iconImageBytes.length);
		byte[] screenshotImageBytes = mNativeAd.getScreenshotData();
		Bitmap screenshotBm = BitmapFactory.decodeByteArray(screenshotImageBytes, 0, screenshotImageBytes.length);
		mSashimiView.provideAssets(iconBm, screenshotBm);
	
		mSashimiView.setEventListener( new MNGAFBaseSashimiView.EventListener() {
	
			@Override
			public void onSashimiDisplayed(MNGAFBaseSashimiView sashimiView) {
				Log.d(TAG, "onSashimiDisplayed");
				// If no listener is set yet, the display is remembered and replayed by
				// setSashimiAdListener.
				if (mSashimiAdListener != null) {
					mSashimiAdListener.onSashimiAdDisplayed(MNGSashimiAd.this);
				} else {
					mDisplayed = true;
				}
			}

			@Override
			public void onSashimiSeen(MNGAFBaseSashimiView sashimiView) {
				Log.d(TAG, "onSashimiSeen");
				if(mNativeAd != null) mNativeAd.doImpressionAction();
				if (mSashimiAdListener != null) {
					mSashimiAdListener.onSashimiAdSeen(MNGSashimiAd.this);
				}
			}

			@Override
			public void onSashimiClicked(MNGAFBaseSashimiView sashimiView) {
				Log.d(TAG, "onSashimiClicked");
				if(mNativeAd != null) mNativeAd.doClickAction();
				if (mSashimiAdListener != null) {
					mSashimiAdListener.onSashimiAdClicked(MNGSashimiAd.this);
				}
			}
		});
	}

	/**
	 * Gets the view being used to display the Sashimi ad.
	 * 
	 * @return the view being used to display the Sashimi ad
	 */
	public MNGAFBaseSashimiView getView() {
		return mSashimiView;
	}
	
	/**
	 * Gets the displayable native ad associated with this Sashimi ad.
	 * 
	 * @return the native ad associated with this Sashimi ad
	 */
	public MNGDisplayableNativeAd getNativeAd() {
		return mNativeAd;
	}

	/**
	 * Gets the Sashimi ad listener.
	 * 
	 * @return the Sashimi ad listener
	 */
	public MNGSashimiAdListener getSashimiAdListener() {
		return mSashimiAdListener;
	}

	/**
	 * Sets the Sashimi ad listener.
	 * 
	 * @param sashimiAdListener the new Sashimi ad listener
	 */
	public void setSashimiAdListener(MNGSashimiAdListener sashimiAdListener) {
		mSashimiAdListener = sashimiAdListener;
		// if the ad have been displayed already, do it again
		if(mDisplayed) {
			// Cleared before the callback so the replay happens at most once.
			mDisplayed = false;
			if(mSashimiAdListener != null) {
				mSashimiAdListener.onSashimiAdDisplayed(this);
			}
		}
	}
	
	/**
	 * The view calls this because it receives this object as its ImpressionListener. It fires the
	 * response's impression URL, which is separate from doImpressionAction in onSashimiSeen.
	 */
	@Override
	public void onImpression() {
		Log.d(TAG, "onImpression");
		if(mNativeAd != null) {
			MNGAdResponse adResponse = mNativeAd.getAdResponse();
			if(adResponse != null) adResponse.callAdImpressionUrl(); 
		}
	}
	
}
