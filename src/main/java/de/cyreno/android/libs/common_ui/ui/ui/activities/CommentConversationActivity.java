/*
 * Supplies the values that AbstractCommentDetailsActivity asks for to host the comment
 * conversation. The fragment goes straight into the window content under the tag "conversation",
 * and each resume logs a page view.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.support.v4.app.Fragment;

import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.CommentConversationFragment;

public class CommentConversationActivity extends AbstractCommentDetailsActivity {
	public static final String TAG = CommentConversationActivity.class.getSimpleName();

	private CommentConversationFragment fragment;

	//////////////////////////////////////////////////////////////////
	// Abstract Methods
	//////////////////////////////////////////////////////////////////

	@Override
	protected int getFragmentContainerId() {
		return android.R.id.content;
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.actionbar_title_comment_conversation);
	}

	@Override
	protected String getFragmentTag() {
		return "conversation";
	}

	@Override
	protected Fragment getFragment() {
		// Created lazily and cached, so repeated calls return the same fragment instance.
		if(fragment == null){
			fragment = new CommentConversationFragment();
		}
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
        CFTrackingHub.logPageView(this, R.array.open_comment_conversation_activity, null);
	}
}
