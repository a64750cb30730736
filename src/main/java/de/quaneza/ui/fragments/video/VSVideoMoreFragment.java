package de.quaneza.ui.fragments.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.quaneza.R;

/**
 * More about a video: its publisher, date, duration and full description, without the player.
 */
public class VSVideoMoreFragment extends VSVideoFragment
{
	public static VSVideoMoreFragment newInstance(Bundle args)
	{
		VSVideoMoreFragment fragment = new VSVideoMoreFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_video_more, container, false);
	}
}
