/*
 * Shows a time label that pops up on each nonzero time-update broadcast and hides itself 2.5
 * seconds after the most recent one. init inflates the layout, makes this view the factory for the
 * text switcher's labels and registers a receiver with EpgBroadcastManager. On each update the
 * receiver restarts the hide timer, shows the view 100 ms later if it is hidden, and sets the
 * formatted time at once. The dismissed flag and the enabled flag are shared by the receiver, show
 * and dismiss.
 */
package de.cyreno.android.libs.common_ui.ui_epg.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import de.cyreno.android.libs.clientbackend.core.backend.DateHelper;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui_epg.controller.EpgBroadcastManager;

import java.util.Date;

public class EpgTimePopupView extends FrameLayout implements ViewSwitcher.ViewFactory{

	private static final String EVENT_TIMECHANGE = "EpgTimePopupView.EventTimeChange";
	/**
	 * Milliseconds after the latest time update before timerRunnable hides the popup.
	 */
	private static final int SHOW_DURATION = 2500;
	
	private TextSwitcher mCurrentTimeLabel;
	private Handler mTimerHandler = new Handler();
	/**
	 * Cleared by show and set by dismiss, so repeated dismiss calls remove callbacks and hide only
	 * once.
	 */
	private boolean dismissed = false;
	private boolean enabled = true;
	
	private Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};
	
	public EpgTimePopupView(Context context) {
		super(context);
		init();
	}
	
	public EpgTimePopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public EpgTimePopupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void init(){
		inflate(getContext(), R.layout.epg_time_dialog, this);
		setFocusable(false);
		mCurrentTimeLabel = (TextSwitcher)findViewById(R.id.currentTimeLabel);
		// The factory must be set before setText is used, because the switcher builds its child
		// text views by calling makeView.
		mCurrentTimeLabel.setFactory(this);

		EpgBroadcastManager.getInstance(getContext()).registerTimeUpdateReceiver(
				EVENT_TIMECHANGE, new MyTimeChangeBroadcastReceiver());
	}
	
	public void show(){
		setVisibility(VISIBLE);
		dismissed = false;
	}
	public void dismiss(){
		if(!dismissed){
			mTimerHandler.removeCallbacks(timerRunnable);
			setVisibility(GONE);
			dismissed = true;
		}
	}
	
	private void initTimer(){
		// Removing the pending callback first makes each update restart the 2500 ms countdown, so
		// the popup stays visible while updates keep arriving faster than that.
		mTimerHandler.removeCallbacks(timerRunnable);
		mTimerHandler.postDelayed(timerRunnable, SHOW_DURATION);
	}

	@Override
	public View makeView() {
		TextView myText = new TextView(getContext());
	    myText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	    myText.setGravity(Gravity.CENTER);
	    myText.setTextSize(18);
	    myText.setTextColor(Color.WHITE);
	    return myText;
	}
	
	@Override
	public void setEnabled(boolean enabled){
		// Only stores the flag that the receiver checks; while it is false, time updates neither
		// show the popup nor change its text.
		this.enabled = enabled;
	}
	
	public boolean isShowing(){
		return getVisibility() == VISIBLE;
	}
	
	private class MyTimeChangeBroadcastReceiver extends EpgBroadcastManager.TimeChangedBroadcastReceiver{
		@Override
		protected void onTimeChanged(long newTime) {
			if(enabled){
				// A time of zero is ignored entirely: the timer is not restarted and the label
				// keeps its previous text.
				if(newTime != 0){
					initTimer();
					if(!isShowing()){
						// Show Layout
						postDelayed(new Runnable(){
							public void run(){
								show();
							}
						}, 100);
						
					}
					// set Text
					mCurrentTimeLabel.setText(DateHelper.getFormattedStartDate(new Date(newTime), getContext()));
				}
			}
		}
	}

}
