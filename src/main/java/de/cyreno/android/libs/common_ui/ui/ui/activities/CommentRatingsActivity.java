/*
 * Shows comment ratings by giving the parent activity a ratings fragment, created on first
 * request, to place in the root content view under a fixed tag, with its own action bar title. It
 * logs a page view on each resume.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.support.v4.app.Fragment;

import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.CommentRatingsFragment;

public class CommentRatingsActivity extends AbstractCommentDetailsActivity {

	public static final String TAG = CommentRatingsActivity.class.getSimpleName();
	private CommentRatingsFragment fragment;

	@Override
	protected int getFragmentContainerId() {
		return android.R.id.content;
	}

	@Override
	protected String getActionBarTitle() {
		return this.getString(R.string.actionbar_title_comment_ratings);
	}

	@Override
	protected String getFragmentTag() {
		return "rating";
	}

	@Override
	protected Fragment getFragment() {
		// The fragment is created once and cached, so repeated calls return the same instance
		// rather than building a new fragment each time.
		if (fragment == null) {
			fragment = new CommentRatingsFragment();
		}
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		CFTrackingHub.logPageView(this, R.array.open_comment_ratings_activity, null);
	}
}
