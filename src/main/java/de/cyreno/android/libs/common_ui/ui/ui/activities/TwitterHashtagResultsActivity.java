/*
 * Fills in the hooks of AbstractCommentDetailsActivity to list results for one Twitter hashtag.
 * The fragment sits in the window's content view under the tag "conversation", and the action bar
 * title is the "hashtag" argument. Each resume logs a page view.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.support.v4.app.Fragment;

import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.TwitterHashtagResultsFragment;

public class TwitterHashtagResultsActivity extends AbstractCommentDetailsActivity {

    private TwitterHashtagResultsFragment fragment;

    @Override
    protected int getFragmentContainerId() {
        return android.R.id.content;
    }

    @Override
    protected String getActionBarTitle() {
        return arguments.getString("hashtag");
    }

    @Override
    protected String getFragmentTag() {
        return "conversation";
    }

    @Override
    protected Fragment getFragment() {
        // Created once and reused, so every call returns the same instance.
        if (fragment == null)
            fragment = new TwitterHashtagResultsFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        CFTrackingHub.logPageView(this, R.array.open_twitter_hashtags_activity, null);
    }
}
