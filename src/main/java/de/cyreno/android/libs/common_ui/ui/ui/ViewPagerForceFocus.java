/*
 * A ViewPager that can stop its parent from taking over a drag. On each touch event, while
 * interception is enabled, it asks decideInterception whether to block the parent, then lets
 * ViewPager handle the event. Subclasses refine the decision by overriding decideInterception.
 */
package de.cyreno.android.libs.common_ui.ui.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerForceFocus extends ViewPager {

	private boolean  interceptionEnabled = true;
    
    public ViewPagerForceFocus(Context context) {
        super(context);
    }
    
    public ViewPagerForceFocus(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Once disableInterception is called, this view stops sending requests, so the parent's
    	// earlier allow or block setting stays in place.
    	if(interceptionEnabled)
    		requestDisallowInterceptTouchEvent(decideInterception(event));
    	
    	return super.onTouchEvent(event);
    }
    
    /**
     * The base rule blocks the parent on every move event and allows it on all other actions.
     */
    protected boolean decideInterception(MotionEvent event){
    	switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			return true;
		default:
			return false;
		}
    }
    
    public void enableInterception(){
        this.interceptionEnabled = true;
    }
    
    public void disableInterception(){
        this.interceptionEnabled = false;
    }
    
}
