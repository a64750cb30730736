/*
 * Lets the list take over a touch gesture only while its total vertical travel is at least its
 * total horizontal travel.
 */
package de.cyreno.android.libs.common_ui.ui_epg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * EpgListView is a workaround for horizontal swiping: mostly horizontal
 * moves are not intercepted by the list.
 */
public class EpgListView extends ListView {

    private float xDistance, yDistance, lastX, lastY;

    public EpgListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EpgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpgListView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0f;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();
                // Travel is summed as absolute steps since ACTION_DOWN. For example, moves (0,0),
                // then (10,3), then (4,6) give x 16 and y 6, so the method returns false and the
                // gesture stays with the child view. Ties and other actions fall through to
                // ListView.
                xDistance += Math.abs(curX - lastX);
                yDistance += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                if (xDistance > yDistance)
                    return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

}
