/*
 * Shows a live-TV icon for a channel, chosen from the channel's free and pro stream flags and the
 * pro flag carried by FeatureMatrixManager events. The view starts hidden. setData and every
 * feature matrix event both recompute the icon through updateViewData. Registering sticky on
 * attach delivers the current matrix at once.
 */
package de.cyreno.android.libs.common_ui.livetv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.shiny.helper.data.FeatureMatrixManager;
import de.cyreno.android.libs.common_ui.R;

public class LiveStreamBadge extends ImageView
{
	private CFChannel channel;
	/**
	 * False until the first FeatureMatrixUpdatedEvent arrives, so pro streams show as locked or
	 * free until then.
	 */
	private boolean proTvEnabled = false;
	
	public LiveStreamBadge(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public LiveStreamBadge(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public LiveStreamBadge(Context context)
	{
		super(context);
		init();
	}
	
	private void init()
	{
		setVisibility(View.GONE);
		
		// preview for layout editor
		if (isInEditMode())
		{
			setImageResource(R.drawable.icon_livetv);
			setVisibility(View.VISIBLE);
		}
	}

	public void setData(final CFChannel channel)
	{
		this.channel = channel;
		updateViewData();
	}
	
	private void updateViewData()
	{
		// A null channel leaves the icon and visibility as they were.
		if (this.channel != null)
		{
			// -1 means no icon. Free only gives the plain icon, and pro with the feature enabled
			// gives the pro icon. Pro only without the feature gives the locked icon, and free
			// plus pro without the feature keeps the plain icon. With neither stream the view is
			// hidden.
			int image = -1;
			boolean hasFreeTv = this.channel.hasFreeTvStream();
			boolean hasProTv = this.channel.hasProTvStream();
			
			if (hasFreeTv) image = R.drawable.icon_livetv;
			if (hasProTv)
			{
				if (proTvEnabled) image = R.drawable.icon_livetv_pro;
				else if (!hasFreeTv) image = R.drawable.icon_livetv_locked;
			}
			
			if (image == -1)
			{
				setVisibility(View.GONE);
			}
			else
			{
				setImageResource(image);
				setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void onEventMainThread(FeatureMatrixManager.FeatureMatrixUpdatedEvent event)
	{
		this.proTvEnabled = event.getFeatureMatrix().isLivetvpro_enabled();
		updateViewData();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// The check avoids registering twice, which the event bus rejects.
		if (!FeatureMatrixManager.EVENT_BUS.isRegistered(this))
		{
			FeatureMatrixManager.EVENT_BUS.registerSticky(this);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		FeatureMatrixManager.EVENT_BUS.unregister(this);
		super.onDetachedFromWindow();
	}
}
