/*
 * A relative layout that follows the aspect ratio posted by the player adapters. It subscribes to
 * the live stream bus only while attached to a window. Sticky registration delivers the last
 * AspectRatioChangedEvent at once, so a view attached after playback has started still gets the
 * current ratio. onEventMainThread handles each event on the UI thread, where setAspectRatio may
 * touch layout.
 */
package de.cyreno.android.libs.common_ui.livetv.views;

import android.content.Context;
import android.util.AttributeSet;

import de.cyreno.android.libs.common_ui.livetv.LiveStreamEvents;
import de.cyreno.android.libs.common_ui.ui.views.AspectRatioRelativeLayout;

public class LiveStreamARRelativeLayout extends AspectRatioRelativeLayout
{
    public LiveStreamARRelativeLayout(Context context)
    {
        super(context);
    }

    public LiveStreamARRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LiveStreamARRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        LiveStreamEvents.EVENT_BUS.registerSticky(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Unregistering before super detaches keeps a detached view from receiving further ratio
        // events.
        LiveStreamEvents.EVENT_BUS.unregister(this);
        super.onDetachedFromWindow();
    }

    public void onEventMainThread(LiveStreamEvents.AspectRatioChangedEvent event)
    {
        setAspectRatio(event.getAspectRatio());
    }
}
