/*
 * TextView that shows a broadcast's start and end time through DateHelper and refreshes that text
 * once a minute while attached to a window. All attached instances share one static set and one
 * single-thread scheduler. The first attach starts the scheduler, the last detach shuts it down,
 * and its task updates every view in the set. updateTime reposts itself to the main thread when it
 * is called from another thread.
 */
package de.cyreno.android.libs.common_ui.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.core.backend.DateHelper;
import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BroadcastTimeView extends TextView {

    /**
     * Refresh period in milliseconds: 60 * 1000, one minute, used both as the first delay and as
     * the interval.
     */
    private static final long UPDATE_INTERVAL = 60 * 1000;

    private volatile boolean attached;

    private CFBroadcast broadcast;

    /*
        Use static for the updating thread.
     */
    private static final Set<BroadcastTimeView> activeViews = new HashSet<>();
    /**
     * Created on the first attach and set back to null when the set empties; read and written only
     * while holding the activeViews lock.
     */
    private static ScheduledExecutorService timeupdateExecutorService;

    public BroadcastTimeView( Context context ) {
        super( context );
    }

    public BroadcastTimeView( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public BroadcastTimeView( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
    }

    public void setBroadcast( @Nullable final CFBroadcast broadcast ) {

        this.broadcast = broadcast;
        // Refreshes at once, so new text does not wait for the next scheduled tick.
        updateTime();
    }

    private void updateTime() {
        // The scheduler thread is not the main thread, so the call is posted to the main looper
        // and runs again there before the text is set.
        if ( Looper.myLooper() != Looper.getMainLooper() ) {
            new Handler( Looper.getMainLooper() ).post( new Runnable() {
                @Override
                public void run() {
                    updateTime();
                }
            } );
            return;
        }

        if ( this.broadcast == null ) {
            setText( "" );
            return;
        }

        setText( DateHelper.getFormattedBroadcastDate( getContext(), this.broadcast.getStarttime(), this.broadcast.getEndtime() ) );
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        this.attached = true;
        synchronized ( activeViews ) {
            activeViews.add( this );
            // Only the first attached view starts the scheduler; later views just join the set
            // that the task walks through.
            if ( timeupdateExecutorService == null ) {
                timeupdateExecutorService = Executors.newSingleThreadScheduledExecutor();
                timeupdateExecutorService.scheduleAtFixedRate( new UpdateTimeRunnable(), UPDATE_INTERVAL, UPDATE_INTERVAL, TimeUnit.MILLISECONDS );
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        this.attached = false;
        synchronized ( activeViews ) {
            activeViews.remove( this );
            // When the last view leaves, shutdownNow stops the task, and the null lets the next
            // attach create a new scheduler.
            if ( activeViews.isEmpty() ) {
                timeupdateExecutorService.shutdownNow();
                timeupdateExecutorService = null;
            }
        }
        super.onDetachedFromWindow();
    }

    private static class UpdateTimeRunnable implements Runnable {

        @Override
        public void run() {
            // The lock keeps attach and detach from changing the set during iteration. Each
            // updateTime called here only posts work to the main thread.
            synchronized ( activeViews ) {
                for ( final BroadcastTimeView view : activeViews ) {
                    view.updateTime();
                }
            }
        }
    }

}
