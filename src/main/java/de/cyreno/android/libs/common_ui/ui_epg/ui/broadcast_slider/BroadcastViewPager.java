/*
 * An endless pager over one channel's broadcasts that ties its current page to a display time and
 * reports page changes. setData, setDisplayedTime and syncDataPosition map a time to the first
 * broadcast ending after it. onItemChanged forwards each change, with the channel id, to the slide
 * listener. Scrolling switches between two modes through shared state: ACTION_DOWN installs the
 * scaling touch transformer and linear interpolation, and onPageScrollComplete restores the
 * neutral transformer and cubic easing. During touch, the transformer turns the current page's
 * offset into a time and sends it through notifyTimeUpdate. The ViewPager's scroller is replaced
 * by reflection so that its scrolls take 320 ms.
 */
package de.cyreno.android.libs.common_ui.ui_epg.ui.broadcast_slider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.animation.QubicInterpolator;
import de.cyreno.android.libs.common_ui.ui.InfiniteViewPager;
import de.cyreno.android.libs.common_ui.ui_epg.controller.EpgBroadcastManager;

import java.lang.reflect.Field;
import java.util.List;

public class BroadcastViewPager extends InfiniteViewPager<CFBroadcastModel> implements InfiniteViewPager.OnItemChangeListener {

	public interface OnBroadcastSlideChangeListener{
		public void onBroadcastSlideChanged(String broadcastId, CFBroadcastModel broadcastModel, boolean userTriggered);
	}
	
	private static final int AUTOMATIC_SCROLL_DURATION = 320;
	private final TouchTransformationBehaviour touchTransformationBehaviour = new TouchTransformationBehaviour(); 
	private final AutomaticTransformationBehaviour automaticTransformationBehaviour = new AutomaticTransformationBehaviour();
	
	private ViewPager.PageTransformer currentPageTransformer;
	
	private CFChannel channel;
	private OnBroadcastSlideChangeListener onBroadcastSlideChangeListener;
	private long displayTime;
	private SwitchingInterpolator scrollerInterpolator;
	private EpgBroadcastManager epgBroadcastManager;

	public BroadcastViewPager(Context context) {
		super(context);
		init();
	}

	public BroadcastViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * E.g. broadcasts ending at 10:00, 11:00 and 12:00: a time of 10:30 gives 1, and 12:30 runs
	 * the loop to 3, then steps back to 2. An empty list gives -1.
	 */
	private static int getIndexForTime(List<CFBroadcastModel> data, long time) {
		// first broadcast ending after the given time, or the last one
		int index = 0, size = data.size();
		for (; index < size; index++) {
            CFBroadcastModel broadcast = data.get(index);
            if (time  < broadcast.getData().getEndtime().getTime()) {
                break;
            }
        }
		if (index == size)
			index--;
		return index;
	}
	
	private void init(){
		scrollerInterpolator = new SwitchingInterpolator();
		// Must run after scrollerInterpolator is created, because AutomaticScroller's constructor
		// passes that field to Scroller.
		setScroller();
		setOnItemChangeListener(this);
		epgBroadcastManager = EpgBroadcastManager.getInstance(getContext());
	}
	
	private class AutomaticScroller extends Scroller{

		public AutomaticScroller(Context context) {
			super(context, scrollerInterpolator);
		}
		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Whatever duration the ViewPager asks for is replaced by 320 ms.
			super.startScroll(startX, startY, dx, dy, AUTOMATIC_SCROLL_DURATION);
		}
		
	}
	
	private class SwitchingInterpolator implements Interpolator{
		
		private final Interpolator touchInterpolator = new LinearInterpolator();
		private final Interpolator automaticInterpolator = new QubicInterpolator();
		
		/**
		 * The scroller keeps this object, so switching currentInterpolator changes the easing of
		 * later scrolls without replacing the scroller.
		 */
		private Interpolator currentInterpolator = automaticInterpolator;
		
		public void useAutomaticInterpolator(){
			currentInterpolator = automaticInterpolator;
		}
		
		public void useTouchInterpolator(){
			currentInterpolator = touchInterpolator;
		}

		@Override
		public float getInterpolation(float input) {
			return currentInterpolator.getInterpolation(input);
		}
		
	}
	
	private void setScroller(){
		Class<ViewPager> viewpager = ViewPager.class;
		try {
			// mScroller is ViewPager's private field; if reflection fails, the stack trace is
			// printed and the default scroller stays, with neither the fixed duration nor
			// interpolator switching.
			Field scroller = viewpager.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			scroller.set(this, new AutomaticScroller(getContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getChannelId(){
		return channel.getId();
	}
	
	public void setData(List<CFBroadcastModel> data, CFChannel channel, long targetTime){
		this.channel = channel;
		displayTime = targetTime;
		// The channel is stored first because each BroadcastPageModel dereferences it when binding
		// non-null data.
		super.setData(data, getIndexForTime(data, targetTime));
	}
	@Override
	protected void setDataForPageModel(InfiniteViewPager.PageModel<CFBroadcastModel> pageModel, int data_idx){
		((BroadcastPageModel)pageModel).setChannel(channel);
		super.setDataForPageModel(pageModel, data_idx);
	}
	@Override
	protected View getView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.epg_pager_item, null);
	}
	@Override
	protected InfiniteViewPager.PageModel<CFBroadcastModel> getPageModel() {
		return new BroadcastPageModel(getContext());
	}
	@Override
	public void onItemChanged(int currentDataIndex, boolean userTriggered) {
		if(onBroadcastSlideChangeListener != null){
			onBroadcastSlideChangeListener.onBroadcastSlideChanged(getChannelId(), getCurrentDataItem(), userTriggered);
		}
	}
	
	public void setOnBroadcastSlideChangeListener(OnBroadcastSlideChangeListener onBroadcastSlideChangeListener){
		this.onBroadcastSlideChangeListener = onBroadcastSlideChangeListener;
	}
	
	public void setDisplayedTime(long time, boolean animate){
		displayTime = time;
		setItemTo(getIndexForTime(time), animate);
	}
	
	private int getIndexForTime(long time) {
		return getIndexForTime(getData(), time);
	}
	
	public void syncDataPosition(){
		CFBroadcastModel currentBroadcast = getCurrentDataItem();
		// Re-seeks only when there is no current item or it does not run during displayTime, so a
		// page already covering that time is left in place.
		if(currentBroadcast == null || !currentBroadcast.getData().runsDuringTime(displayTime)){
			setItemTo(getIndexForTime(displayTime));
		}
	}
	
	public CFBroadcastModel getCurrentBroadcast(){
		return getCurrentDataItem();
	}
		
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			// Touch mode is chosen on each ACTION_DOWN, before the ViewPager decides whether to
			// intercept, and it lasts until onPageScrollComplete restores automatic mode.
			setPageTransformer(false, touchTransformationBehaviour);
			scrollerInterpolator.useTouchInterpolator();
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer){
		// Comparing by reference avoids re-installing the same transformer on every ACTION_DOWN
		// and every completed scroll.
		if(transformer != currentPageTransformer){
			currentPageTransformer = transformer;
			super.setPageTransformer(reverseDrawingOrder, transformer);
		}
	}
	
	@Override
	protected void onPageScrollComplete() {
		setPageTransformer(false, automaticTransformationBehaviour);
		scrollerInterpolator.useAutomaticInterpolator();
	}

	@SuppressLint("NewApi") 
	private class TouchTransformationBehaviour implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.85f;
		private static final float MIN_ALPHA = 0.5f;

		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();
			
			if(position < -1){
				view.setAlpha(0);
			}
			
			else if (position <= 1) {
				// E.g. position 0.1 gives scale max(0.85, 0.9) = 0.9 and alpha 0.5 + 0.05/0.15 ×
				// 0.5 ≈ 0.67; at |position| ≥ 0.15, scale is 0.85 and alpha is 0.5.
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				// Shifts the shrunken page back toward the centre by its horizontal margin, less a
				// quarter of its vertical margin.
				if (position < 0) {
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}

				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

				view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
			} else {
				view.setAlpha(0);
			}
			
			//Time calculation
			BroadcastPageModel.ViewHolder viewHolder = (BroadcastPageModel.ViewHolder) view.getTag();
			CFBroadcast currentBroadcast = getCurrentBroadcast().getData();
			// Only the page holding the current broadcast, matched by reference, sends a time
			// update, once per transform call.
			if(viewHolder.broadcast == currentBroadcast){
				long newTime = -1;
				long startTime = currentBroadcast.getStarttime().getTime();
				long endTime = currentBroadcast.getEndtime().getTime();
				long deltaTime = endTime - startTime;
				// Moves from start toward end in proportion to the offset, e.g. a 60-minute
				// broadcast starting at 20:00 at position -0.25 gives 20:15.
				if(position <= 0){
					newTime = startTime + (long)(deltaTime * Math.abs(position));
				}else{
					// Looks for the broadcast whose span strictly contains one ms before the
					// current start, i.e. the preceding one; the last item is used when none
					// matches.
					int index = 0, size = getData().size();
					for (; index < size; index++) {
			            CFBroadcastModel broadcast = getData().get(index);
			            if (startTime - 1  < broadcast.getData().getEndtime().getTime() && startTime - 1 > broadcast.getData().getStarttime().getTime()) {
			                break;
			            }
			        }
					if (index == size)
						index--;
					// An empty list leaves index at -1, so newTime stays -1 and that value is
					// still sent.
					if(index >= 0 && index < getData().size()){
						CFBroadcastModel model = getData().get(index);
						CFBroadcast broadcast = model.getData();
						startTime = broadcast.getStarttime().getTime();
						endTime = broadcast.getEndtime().getTime();
						// Counts back from that broadcast's end, e.g. 19:00 to 20:00 at position
						// 0.5 gives 19:30; an offset of 6000 ms or less snaps to the end itself.
						long diffTime = (long)((endTime - startTime) * Math.abs(position));
						if(diffTime > 6000){
							newTime = endTime - diffTime;
						}else{
							newTime = endTime;
						}
					}
					
				}
				epgBroadcastManager.notifyTimeUpdate(newTime);
			}
		}
	}

	@SuppressLint("NewApi") 
	private static class AutomaticTransformationBehaviour implements ViewPager.PageTransformer {
		public void transformPage(View view, float position) {
				// Undoes every property the touch transformer sets, so pages are opaque, unshifted
				// and unscaled after a scroll completes.
				view.setAlpha(1);
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);
		}
	}
	
	

}
