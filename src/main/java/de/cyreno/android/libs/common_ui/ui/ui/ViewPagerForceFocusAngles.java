/*
 * Locks the parent's interception only for roughly horizontal drags. onTouchEvent records the
 * start point on down and computes the drag angle on each move before calling the parent class.
 * The parent class then calls decideInterception, which reads that fresh angle and blocks the
 * parent when the angle lies in a locked range.
 */
package de.cyreno.android.libs.common_ui.ui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerForceFocusAngles extends ViewPagerForceFocus {

	private float startX;
    private float startY;
    private double currentAngle;
    
    /**
     * Half-open degree ranges in which the parent is blocked. Drags within 15 degrees of straight
     * up, 75 to 105, or straight down, 255 to 285, stay free for the parent.
     */
    protected double[][] locked_angles = {{0,75},{105,255},{285,360}};
    
    public ViewPagerForceFocusAngles(Context context) {
        super(context);
    }
    
    public ViewPagerForceFocusAngles(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
            startX = event.getX();
            startY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
            float dx = event.getX() - startX;
            // The y difference is reversed because screen y grows downward, so an upward drag
            // gives a positive dy.
            float dy = startY - event.getY();
            // Normalised to [0, 360). For example, dx=-10, dy=0 gives 180, which lies in 105 to
            // 255, so the parent is blocked; dx=0, dy=10 gives 90, which no range covers.
            currentAngle = (Math.toDegrees(Math.atan2(dy, dx)) + 360.0) % 360.0;
			break;

		default:
			break;
		}
    	
		// Calls the parent class only after currentAngle is updated, because its
		// decideInterception call reads that value.
		return super.onTouchEvent(event);
    }
    
    @Override
    protected boolean decideInterception(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                for(double[] aLocked_angles : locked_angles){
                    // The upper bound is exclusive, which is why the last range ends at 360: the
                    // normalised angle never reaches 360.
                    if(currentAngle>=aLocked_angles[0] && currentAngle<aLocked_angles[1]){
                        return true;
                    }
                }
                return false;
            default:
            	return  false;
        }
    }
    
}
