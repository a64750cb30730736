/*
 * Shows the detail screen for one video on top of VSVideoFragment's loading and filling. It
 * inflates its own layout and wires an optional "more" button to an activity that gets the video
 * model as parameters. After a load that fetched data, it attaches a comment stream fragment for
 * the show, unless one already sits in that container.
 */
package de.quaneza.ui.fragments.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.GenericAlwaysDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.quaneza.R;
import de.quaneza.VSAppIntentHelper;
import de.quaneza.VSApplication;
import de.quaneza.ui.fragments.VSCommentStreamFragment;

import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;

public class	VSVideoDetailFragment extends VSVideoFragment
{
	public static VSVideoDetailFragment newInstance(Bundle args)
	{
		VSVideoDetailFragment fragment = new VSVideoDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_video_detail, container, false);
	}

	@Override
	public void	onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Optionale Views holen /Suchen

		if (btnMore!=null)
		{
			// The button may not exist in the layout, so the listener is attached only when it
			// does.
			btnMore.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					VSApplication				mApp		=	(VSApplication) getActivity().getApplication();
					VSAppIntentHelper			helper		=	mApp.getIntentHelper();
					Intent						show		=	helper.getIntent(helper.getVS_VIDEO_MORE_ACTIVITY(), getActivity());

					// The video model is packed into the intent as a parameter bundle for the
					// receiving activity.
					CFBundleHelper.addParamBundleToIntent(show, videoModel);
					startActivity(show);
				}
			});
		}
	}


	@Override
	public Promise<?, Exception, ?>	doLoadData()
	{
		SimpleDeferred						dataLoadDfd		=	new SimpleDeferred();

		// always() runs whether the parent load resolves or rejects, and GenericAlwaysDelegation
		// uses that outcome to settle dataLoadDfd.
		new DefaultDeferredManager().when(super.doLoadData()).always(new GenericAlwaysDelegation(dataLoadDfd));

		return dataLoadDfd.promise();
	}

	@Override
	public void	doFillView(boolean didLoadData)
	{
		super.doFillView(didLoadData);

		// The comment stream is attached only after a fill that followed a data load.
		if (didLoadData)
		{
			FragmentManager fm = getActivity().getSupportFragmentManager();
			Fragment commentStreamFragment = fm.findFragmentById(R.id.fragment_comment_stream);
			// Looking up the container in the activity's fragment manager prevents adding a second
			// comment stream on later fills or after recreation.
			if (commentStreamFragment == null)
			{
				Bundle bargs = new Bundle();
				bargs.putParcelable("show", show);
				bargs.putString("categoryType", "cc");
				commentStreamFragment = getVSCommentStreamFragment(bargs);
				getActivity().getSupportFragmentManager().beginTransaction()
						.add(R.id.fragment_comment_stream, commentStreamFragment)
						.commit();
			}
		}
	}

	/**
	 * Protected hook so subclasses can supply a different comment stream fragment.
	 */
	protected VSCommentStreamFragment getVSCommentStreamFragment(Bundle bargs)
	{
		return VSCommentStreamFragment.newInstance(bargs);
	}

	@Override
	public void	onScrollChanged(int y, boolean					firstScroll, boolean dragging)
	{
	}

}
