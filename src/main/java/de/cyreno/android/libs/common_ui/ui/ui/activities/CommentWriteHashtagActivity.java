/*
 * Runs the hashtag picker started by the comment writer. The fragment calls dispatchHashtag with
 * the chosen tag, which returns it as the "hashtag" extra with RESULT_OK and closes the activity.
 * Parameters, including the parcelable "show", come from the launch intent's "params" bundle on
 * first start and from saved state afterwards.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import de.cyreno.android.libs.clientbackend.core.data.CFShow;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.CommentWriteHashtagFragment;

/**
 * Activity to react to hashtag select fragment. Manages Hashtag choosing Fragment and hands back the chosen hashtag
 */
public class CommentWriteHashtagActivity extends CFActivity
		implements CommentWriteHashtagFragment.OnHashtagInsertInterface
{
	public final static String TAG = CommentWriteHashtagActivity.class.getSimpleName();
	private CommentWriteHashtagFragment mHashtagFragment;
	private Bundle mInitBundle;

	private CFShow mShow;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// On recreation the framework restores the HASHTAG fragment, so only the params and show
		// are reloaded, and mHashtagFragment stays null on that path.
		if (savedInstanceState != null)
		{
			mInitBundle = savedInstanceState.getBundle("params");
			mShow = mInitBundle.getParcelable("show");
		}
		else
		{
			mHashtagFragment = new CommentWriteHashtagFragment();
			// Expects the launcher to have put a "params" bundle in the extras, as
			// openHashtagFragment in CommentWriteActivity does.
			mInitBundle = getIntent().getExtras().getBundle("params");
			mShow = mInitBundle.getParcelable("show");
			mHashtagFragment.setArguments(mInitBundle);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(android.R.id.content, mHashtagFragment, CommentWriteActivity.CommentWriteFragmentTypes.HASHTAG.name());
			ft.commit();
		}

		getSupportActionBar().hide();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putBundle("params", mInitBundle);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{

		// Home builds a fresh params bundle holding the category type and the show, then opens the
		// show screen. CLEAR_TOP closes any activities above an existing show screen in the task
		// instead of stacking a new one.
		case android.R.id.home:
			Bundle params = new Bundle();
			params.putString("categoryType", mInitBundle.getString("categoryType"));
			params.putParcelable("show", mShow);
			Intent showIntent = cfIntentHelper.getIntent(cfIntentHelper.getTV_SHOW_ACTIVITY(), this);
			showIntent.putExtra("params", params);
			showIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(showIntent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		CFTrackingHub.logPageView(this, R.array.open_comment_write_hashtag_activity, null);
	}

	@Override
	public void dispatchHashtag(String hashtag)
	{
		Intent resultIntent = new Intent();
		resultIntent.putExtra("hashtag", hashtag);
		setResult(RESULT_OK, resultIntent);
		finish();
	}
}
