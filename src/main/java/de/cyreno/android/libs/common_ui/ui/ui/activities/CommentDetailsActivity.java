/*
 * Hosts the comment details fragment in its own layout container and turns the fragment's click
 * callbacks into navigation. Each open method wraps the given bundle as a "params" extra and
 * starts the activity named by the intent helper. Answering a comment is started for a result
 * under COMMENT_ANSWER, and an OK result makes the tagged details fragment refresh itself. Each
 * resume logs a page view.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.CommentDetailsFragment;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.OnCommentDetailsClickInterface;

public class CommentDetailsActivity extends AbstractCommentDetailsActivity implements OnCommentDetailsClickInterface {
	/**
	 * Request code sent by answerComment and checked in onActivityResult; only this code with
	 * RESULT_OK triggers a refresh.
	 */
	public static final int COMMENT_ANSWER = 1000;

	private CommentDetailsFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comment_details_activity);
	}

	@Override
	public void onResume() {
		super.onResume();

        CFTrackingHub.logPageView(this, R.array.open_comment_detail_activity, null);
	}


	//////////////////////////////////////////////////////////////////
	// Abstract Methods
	//////////////////////////////////////////////////////////////////


	@Override
	protected int getFragmentContainerId() {
		return R.id.comment_details_activity_container;
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.actionbar_comment_details_title);
	}

	@Override
	protected String getFragmentTag() {
		return "comment_detail";
	}

	@Override
	protected Fragment getFragment() {
		// Created lazily and cached, so every call returns the same fragment instance.
		if(fragment == null){
			fragment = new CommentDetailsFragment();
		}
		return fragment;
	}


	//////////////////////////////////////////////////////////////////
	// Overridden methods
	//////////////////////////////////////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment is found by the same tag that getFragmentTag returns and then cast, so the
		// tag and the fragment type must stay in step.
		if(requestCode == COMMENT_ANSWER && resultCode == RESULT_OK){
			((CommentDetailsFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag())).updateFragment();
		}
	}

	//////////////////////////////////////////////////////////////////
	// Interface implementation OnCommentDetailsClickInterface
	//////////////////////////////////////////////////////////////////

	@Override
	public void openUserProfile (Bundle bundle) {
		Intent profileIntent = cfIntentHelper.getIntent(cfIntentHelper.getUSER_PROFILE_ACTIVITY(), this);
		profileIntent.putExtra("params", bundle);
		startActivity(profileIntent);
	}

	@Override
	public void openCommentRatings (Bundle bundle) {
		Intent conversationIntent = cfIntentHelper.getIntent(cfIntentHelper.getCOMMENT_RATINGS_ACTIVITY(), this);
		conversationIntent.putExtra("params", bundle);
		startActivity(conversationIntent);
	}

	@Override
	public void openCommentConversation (Bundle bundle) {
		Intent conversationIntent = cfIntentHelper.getIntent(cfIntentHelper.getCOMMENT_CONVERSATION_ACTIVITY(), this);
		conversationIntent.putExtra("params", bundle);
		startActivity(conversationIntent);
	}

	@Override
	public void openTwitterHashTagView (Bundle bundle) {
		Intent hashtagResultsIntent = cfIntentHelper.getIntent(cfIntentHelper.getCOMMENT_TWITTER_HASHTAG_RESULTS_ACTIVITY(), this);
		hashtagResultsIntent.putExtra("params", bundle);
		startActivity(hashtagResultsIntent);
	}

	@Override
	public void openUrlInWebView (Bundle bundle) {
		final Intent webViewIntent = cfIntentHelper.getIntent(cfIntentHelper.getCYRENO_WEB_VIEW_ACTIVITY(), this);
		webViewIntent.putExtra("params", bundle);
		startActivity(webViewIntent);
	}

	@Override
	public void answerComment (Bundle args) {
		Intent answerIntent = cfIntentHelper.getIntent(cfIntentHelper.getCOMMENT_WRITE_ACTIVITY(), this);
		answerIntent.putExtra("params", args);
		// Started for a result, so onActivityResult can refresh the comment once an answer has
		// been written.
		startActivityForResult(answerIntent, COMMENT_ANSWER);
	}
}
