/*
 * Hosts the comment-writing fragment and runs the hashtag round trip. The fragment asks
 * openHashtagFragment to launch the hashtag picker for a result, and onActivityResult passes the
 * returned tag back into the fragment found by its WRITE tag. The launch parameters are read on
 * create and stored again under "params" when state is saved, so they survive recreation. The
 * action bar is hidden, and a page view is logged on each resume.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import de.cyreno.android.libs.clientbackend.core.data.CFShow;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.CommentWriteFragment;

public class CommentWriteActivity extends CFActivity
		implements CommentWriteFragment.OnOpenHashtagFragmentInterface
{
	public final static String TAG = CommentWriteActivity.class.getSimpleName();
	/**
	 * Request code that ties the picker launch in openHashtagFragment to its handling in
	 * onActivityResult.
	 */
	public static final int GET_HASHTAG_REQUEST = 1000;
	protected Bundle mInitBundle;
	protected FragmentManager mFragmentManager;
	protected CFShow mShow;

	public enum CommentWriteFragmentTypes
	{
		WRITE, HASHTAG
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// CFBundleHelper supplies the params from the saved state and this activity;
		// onSaveInstanceState stores the same bundle back under "params".
		mInitBundle = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);

		mFragmentManager = getSupportFragmentManager();
		// After recreation the framework restores the WRITE fragment itself, so a new one is added
		// only when no fragment with that tag exists; otherwise two would stack in the content
		// view.
		if (mFragmentManager.findFragmentByTag(CommentWriteFragmentTypes.WRITE.name()) == null)
			createWriteFragment(mInitBundle);

		getSupportActionBar().hide();
	}

	public void createWriteFragment(Bundle initBundle)
	{
		CommentWriteFragment mWriteFragment = new CommentWriteFragment();
		mWriteFragment.setArguments(initBundle);
		mFragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.add(android.R.id.content, mWriteFragment, CommentWriteFragmentTypes.WRITE.name());
		ft.commit();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		CFTrackingHub.logPageView(this, R.array.open_writecomment, null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putBundle("params", mInitBundle);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case GET_HASHTAG_REQUEST:
				if (resultCode == RESULT_OK)
				{
					if (data != null)
					{

						// The lookup depends on the WRITE tag set in createWriteFragment; a
						// cancelled pick or missing data leaves the comment text untouched.
						CommentWriteFragment commentWriteFragment = (CommentWriteFragment) getSupportFragmentManager().findFragmentByTag(CommentWriteFragmentTypes.WRITE.name());
						commentWriteFragment.insertHashtag(data.getStringExtra("hashtag"));

					}
				}
				break;
		}
	}

	@Override
	public void openHashtagFragment(Bundle args)
	{
		Intent hashtagIntent = cfIntentHelper.getIntent(cfIntentHelper.getCOMMENT_WRITE_HASHTAG_ACTIVITY(), this);
		hashtagIntent.putExtra("params", args);
		startActivityForResult(hashtagIntent, GET_HASHTAG_REQUEST);

	}

}
