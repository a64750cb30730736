/*
 * Shows a native ad in a frame sized from the given MNGAdSize, and can replace it with a new ad on
 * a timer. loadAd starts a new MNGDisplayableNativeAd request on the UI thread and keeps the
 * current one in m_prevNativeAd, so the old ad stays on screen until the new one is ready. When
 * the new ad loads, it is wrapped in a sashimi ad that uses the Himono view class, and the four
 * colour fields are applied to it. When that ad reports it is displayed, its view is added, the
 * listener is told, and a one-shot Timer is scheduled that calls loadAd again with the stored
 * publisher id. onDetachedFromWindow stops the timer and destroys every ad still held.
 */
package com.soltebex.sdk.nativead;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import com.soltebex.sdk.appsfire.MNGAFBaseSashimiView;
import com.soltebex.sdk.appsfire.MNGAFHimonoSashimiView;
import com.soltebex.sdk.listener.MNGHimonoAdListener;
import com.soltebex.sdk.listener.MNGNativeAdListener;
import com.soltebex.sdk.listener.MNGSashimiAdListener;
import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.sdk.util.MNGUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class displays a small ad unit to the user. 
 */
public class MNGHimonoAd extends FrameLayout{

	private static final String TAG = MNGHimonoAd.class.getSimpleName();

	/**
	 * The listener for the MNGHimonoAd
	 */
	private MNGHimonoAdListener m_himonoListener;
	
	/**
	 * backgroundColor Defines the ARGB color used as the background of the   
	 * ad. The default value is white.
	 */
	private int m_backgroundColor = Color.WHITE;
	
	/**
	 * titleColor Defines the ARGB color used for the title text. The default 
	 * value is a dark grey.
	 */
	private int m_titleColor = 0xff474747; // dark grey
	
	/**
	 * categoryColor Defines the ARGB color used for the category text. The default 
	 * color is a light shade of grey.
	 */
	private int m_categoryColor = 0xffACACAC; // light grey
	
	/**
	 * taglineColor Defines the ARGB color used for the tagline text. The default value is
	 * a dark grey.
	 */
	private int m_taglineColor = 0xff474747; // dark grey
	
	/**
	 * refreshAutomatically Whether ad changes automatically according to refreshInterval.
	 */
	private boolean m_refreshAutomatically = true;
	
	/**
	 * refreshInterval Time between two consecutive ad refreshes, in seconds.
	 */
	private int m_refreshInterval = 45;

	/**
	 * Whether the ad has been loaded and is ready to be shown.
	 */
	private boolean m_isLoaded = false;
	
	/**
	 * Whether the ad can load.
	 */
	private boolean m_allowedToLoad;

	/**
	 * Stored so that each timed refresh reloads with the same id that the caller passed to loadAd.
	 */
	private String m_publisherId;
	
	private Context m_context;
	private MNGAdSize m_adSize;
	
	/**
	 * m_nativeAd is the newest request; m_prevNativeAd is the older ad that stays shown until the
	 * newest one loads, and m_sashimiAd wraps whatever view is currently shown.
	 */
	private MNGDisplayableNativeAd m_nativeAd;
	private MNGSashimiAd m_sashimiAd;
	private MNGDisplayableNativeAd m_prevNativeAd;
	/**
	 * Holds at most one pending refresh, because startTimer cancels the old timer before creating
	 * a new one.
	 */
	private Timer m_timer;
	
public MNGHimonoAd(Context context, MNGAdSize adSize){
	super(context);
	m_context = context;
	m_adSize = adSize;
	// A width of -1 means fill the screen width, and this writes the screen width into the
	// caller's adSize object. The pixel conversion below then reads the updated width.
	if( m_adSize.getWidth() == -1 ) {
		// Fill width = screen width in DP
		m_adSize.setWidth(MNGUtils.getScreenWidthDP(m_context));
	}
	m_nativeAd = null;
	m_prevNativeAd = null;
	m_himonoListener = null;

	int width = (int)MNGUtils.convertDpToPixel(adSize.getWidth(), m_context );
	int height = (int)MNGUtils.convertDpToPixel(adSize.getHeight(), m_context );
	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( width , height );
	this.setLayoutParams(params);
}


public MNGHimonoAdListener getHimonoListener(){
	return m_himonoListener;
}
public void setHimonoListener(MNGHimonoAdListener delegate){
	m_himonoListener = delegate;
}

public int getBackgroundColor(){
	return m_backgroundColor;
}
/**
 * Stores the colour without calling super, so the frame keeps its own background and the colour is
 * passed to the inner sashimi view instead.
 */
@Override 
public void setBackgroundColor(int nColor){
	m_backgroundColor = nColor;
	applyProperties();
}

public int getTitleColor(){
	return m_titleColor;
}
/**
 * If no ad view exists yet, applyProperties does nothing, and the colour is applied later when the
 * next ad loads.
 */
public void setTitleColor(int nColor){
	m_titleColor = nColor;
	applyProperties();
}

public int getCategoryColor(){
	return m_categoryColor;
}
public void setCategoryColor(int nColor){
	m_categoryColor = nColor;
	applyProperties();
}

public int getTaglineColor(){
	return m_taglineColor;
}
public void setTaglineColor(int nColor){
	m_taglineColor = nColor;
	applyProperties();
}

public boolean isLoaded(){
	return m_isLoaded;
}

public boolean getRefreshAutomatically(){
	return m_refreshAutomatically;
}
public void setRefreshAutomatically(boolean refreshAutomatically){
	// Acts only on a real change. Turning refresh on schedules nothing until loadAd has set
	// m_allowedToLoad.
	if(m_refreshAutomatically != refreshAutomatically){
		m_refreshAutomatically = refreshAutomatically;
		if(m_refreshAutomatically){
			startTimer();
		}else{
			stopTimer();
		}
	}
}

public int getRefreshInterval(){
	return m_refreshInterval;
}
public void setRefreshInterval(int refreshInterval){
	// Intervals below 30 seconds are raised to 30; for example, 10 becomes 30. A changed value
	// restarts the countdown from now.
	if(refreshInterval<30) refreshInterval = 30; 
	if (m_refreshInterval != refreshInterval){
		m_refreshInterval = refreshInterval;
		startTimer();
	}
}

public void loadAd(String publisherId) {
	m_publisherId = publisherId;
	// Lets startTimer schedule refreshes from now on.
	m_allowedToLoad = true;
	// The ad from two loads back is destroyed here, and the current ad becomes the previous one
	// that is shown during the reload.
	if (m_prevNativeAd != null) {
		m_prevNativeAd.destroy();
		m_prevNativeAd = null;
	}
	m_prevNativeAd = m_nativeAd;
	Log.d(TAG, "loadAd");
	((Activity)m_context).runOnUiThread(new Runnable(){
	    public void run() {
	    	m_nativeAd = new MNGDisplayableNativeAd(m_context, m_publisherId);
	    	m_nativeAd.setNativeAdType(2);
	    	m_nativeAd.setNativeAdListener(new MNGNativeAdListener() {
	    		
	    		@Override
	    		public void onAdLoaded( MNGNativeAd ad ) {
	    			Log.d(TAG, "onAdLoaded");
	    			// The old view is removed only when a replacement has loaded, so a failed load
	    			// leaves the previous ad visible.
	    			if (m_sashimiAd != null) {
	    				removeView(m_sashimiAd.getView());
	    				m_sashimiAd.destroy();
	    				m_sashimiAd = null;
	    			}
	    			if (m_prevNativeAd != null) {
	    				m_prevNativeAd.destroy();
	    				m_prevNativeAd = null;
	    			}
	    			
	    			// The Himono view class is passed as the layout, and the colours are applied
	    			// before the view is added.
	    			m_sashimiAd = m_nativeAd.getCustomSashimiAd(m_adSize, MNGAFHimonoSashimiView.class);
	    			applyProperties();
    				
	    			m_sashimiAd.setSashimiAdListener(new MNGSashimiAdListener() {
	    				
	    				@Override
	    				public void onSashimiAdDisplayed(MNGSashimiAd ad) {
			    			Log.d(TAG, "ad displayed");
			    			m_isLoaded = true;

							// Notify listener
							if (m_himonoListener != null) {
								m_himonoListener.himonoBannerViewDidLoadAd(MNGHimonoAd.this);
							}
							
							int width = (int)MNGUtils.convertDpToPixel(m_adSize.getWidth(), m_context);
							int height = (int)MNGUtils.convertDpToPixel(m_adSize.getHeight(), m_context);
							FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
							// The view is attached only once displayed. The next refresh is then
							// scheduled, so each countdown starts from a shown ad.
							addView(m_sashimiAd.getView(), layoutParams);
							startTimer();
	    				}
	    				
	    				@Override
	    				public void onSashimiAdSeen(MNGSashimiAd ad) {
			    			Log.d(TAG, "ad seen");
							if(m_nativeAd!=null){
								m_nativeAd.doImpressionAction();
							}
	    				}
	    				
	    				@Override
	    				public void onSashimiAdClicked(MNGSashimiAd ad) {
			    			Log.d(TAG, "ad clicked");
							if (m_himonoListener != null) {
								m_himonoListener.himonoBannerViewDidRecordClick(MNGHimonoAd.this);
							}
	    				}
	    			});
	    			
	    		}
	    		
	    		// No refresh is scheduled on an error, so automatic reloading stops until loadAd
	    		// is called again.
	    		@Override
	    		public void onError(MNGNativeAd ad, Exception ex) {
					// Notify listener
					if (m_himonoListener != null) {
						m_himonoListener.himonoBannerViewDidFailToLoadAd(MNGHimonoAd.this, ex);
					}
	    		}

				@Override
				public void onAdClicked(MNGNativeAd ad) {
				}
	    	});
	    	// Results arrive through the listener set above.
	    	m_nativeAd.loadAd();
	    }
	});
}

public MNGDisplayableNativeAd getNativeAd() {
	return m_nativeAd;
}

private void applyProperties(){
	if(m_sashimiAd!=null){
		MNGAFBaseSashimiView view = m_sashimiAd.getView();
		if(view!=null){
			view.setBackgroundColor(m_backgroundColor);
			view.setTitleTextColor(m_titleColor);
			view.setCategoryTextColor(m_categoryColor);
			view.setTaglineTextColor(m_taglineColor);
		}
	}
}

/**
 * Runs on the Timer's own thread; loadAd moves the work back to the UI thread.
 */
class RefreshAdTimerTask extends TimerTask {
	public void run() {
		loadAd(m_publisherId);
	}
}

/**
 * This is a one-shot delay in milliseconds; for example, 45 seconds becomes 45000 ms. It is
 * rescheduled after each display rather than repeating.
 */
void startTimer() {
	if(m_allowedToLoad && m_refreshAutomatically) {
		stopTimer();
		m_timer = new Timer();
		m_timer.schedule(new RefreshAdTimerTask(), m_refreshInterval*1000);
	}
}

void stopTimer() {
	if (m_timer != null) {
		m_timer.cancel();
		m_timer = null;
	}
}

@Override
protected void onDetachedFromWindow() {
	Log.d(TAG, "onDetachedFromWindow");
	// The timer is stopped first so that no new load is scheduled while the ads are being torn
	// down.
	stopTimer();
	if (m_sashimiAd != null) {
		if (m_sashimiAd.getView() != null) {
			removeView(m_sashimiAd.getView());
		}
		m_sashimiAd.destroy();
		m_sashimiAd = null;
	}
	if (m_nativeAd != null) {
		m_nativeAd.destroy();
	}
	if (m_prevNativeAd != null) {
		m_prevNativeAd.destroy();
		m_prevNativeAd = null;
	}
	super.onDetachedFromWindow();
}


}
