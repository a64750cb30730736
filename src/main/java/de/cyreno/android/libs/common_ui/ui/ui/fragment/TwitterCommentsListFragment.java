/*
 * Shows a list of Twitter comments, loaded either by hashtag or, when a params bundle names a
 * profile info type, as a user's statuses or favourites. onCreate reads the hashtag and the params
 * bundle from saved state or fragment arguments and creates the adapter. onCreateView shows the
 * hashtag as the title, and onViewCreated empties the adapter and starts one of two background
 * tasks; onActivityCreated binds the adapter to the list. Each task puts the footer into a loading
 * state, fetches off the UI thread, then either appends results or marks that there are no more
 * comments.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.core.data.CFTwitterComment;
import de.cyreno.android.libs.clientbackend.core.enums.TwitterCommentsType;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFListFragment;
import de.cyreno.android.libs.common_ui.ui.ui.UserProfileInfoItemType;
import de.cyreno.android.libs.common_ui.ui.ui.listadapter.TwitterCommentsAdapter;

import java.util.List;

public class TwitterCommentsListFragment extends CFListFragment {

    private static final String TAG = TwitterCommentsListFragment.class.getSimpleName();

    private String mHashtag;
    private String userId;
    private String mUserScrenName;
    private TwitterCommentsAdapter mAdapter;
    private Bundle mInitBundle;

    private UserProfileInfoItemType mType;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Saved state wins over arguments, so a recreated fragment keeps the hashtag and params it
        // was first given. On first creation getArguments() must not be null, or the call after it
        // throws a NullPointerException.
        if (savedInstanceState != null) {
            mHashtag = savedInstanceState.getString("hashtag");
            mInitBundle = savedInstanceState.getBundle("params");
        } else {
            mHashtag = getArguments().getString("hashtag");
            mInitBundle = getArguments().getBundle("params");
        }

        if (mInitBundle != null) {
            // Enum.valueOf throws if infoItemType is missing or names no UserProfileInfoItemType
            // constant, so a params bundle must always carry a valid type name.
            mType = UserProfileInfoItemType.valueOf(UserProfileInfoItemType.class, mInitBundle.getString("infoItemType"));
            userId = mInitBundle.getString("user_id");
            mUserScrenName = mInitBundle.getString("user_screen_name");
        } else {
            // With no params bundle there is no user context, and onViewCreated takes the hashtag
            // branch.
            mType = null;
            userId = null;
            mUserScrenName = null;
        }

        // The adapter is created once per fragment instance and survives view recreation. Its
        // items are cleared and reloaded whenever the view is created.
        mAdapter = new TwitterCommentsAdapter(getActivity().getApplicationContext(), R.layout.twitter_comment);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.twitter_hashtag_list_fragment, null);

        //If we have a hashtag, show it
        TextView fragmentTitle = (TextView) view.findViewById(R.id.fragment_title);
        // Without a hashtag the title keeps whatever visibility the layout gives it.
        if (mHashtag != null) {
            fragmentTitle.setVisibility(View.VISIBLE);
            fragmentTitle.setText(mHashtag);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clearing before loading keeps a recreated view from showing items appended by an earlier
        // task twice.
        mAdapter.clear();

        if (mType != null) {
            switch (mType) {
                // Load the user's Twitter statuses
                case TOTAL_COMMENTS:
                    new LoadTwitterCommentsOfTypeTask().execute(TwitterCommentsType.STATUSES);
                    break;

                // Load the user's Twitter favourites
                case TOTAL_MENTIONS:
                    new LoadTwitterCommentsOfTypeTask().execute(TwitterCommentsType.FAVOURITES);
                    break;

                // Every other info type falls back to the hashtag search, the same as when no type
                // is set at all.
                default:
                    new LoadTwitterCommentsTask().execute(mHashtag);
                    break;
            }
        } else {
            new LoadTwitterCommentsTask().execute(mHashtag);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads, or a restored fragment loses its hashtag
        // and user context.
        outState.putString("hashtag", mHashtag);
        outState.putBundle("params", mInitBundle);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is attached only here, after onCreate has created it.
        setListAdapter(mAdapter);
    }

    //
    // Async-Tasks
    //

    private class LoadTwitterCommentsOfTypeTask extends AsyncTask<TwitterCommentsType, Void, List<CFTwitterComment>> {
        /**
         * onPreExecute runs on the UI thread before the fetch starts, so the loading footer is
         * visible for the whole request.
         */
        @Override
        protected void onPreExecute() {
            setFooterState(CFListFragment.FooterState.LOAD_COMMENTS);
        }

        @Override
        protected List<CFTwitterComment> doInBackground(TwitterCommentsType... params) {
            // Runs on a background thread. params[0] is the single TwitterCommentsType passed to
            // execute, and the user id and screen name come from the fields set in onCreate.
            return mApiManager.getTwitterUserComments(userId, mUserScrenName, params[0]);
        }

        @Override
        protected void onPostExecute(List<CFTwitterComment> result) {
            super.onPostExecute(result);

            // A null result and an empty one both end loading with NO_MORE_COMMENTS. Results are
            // only appended here; the adapter is cleared when the view is created.
            if (result == null || result.size() == 0) {
                setFooterState(CFListFragment.FooterState.NO_MORE_COMMENTS);
            } else {
                setFooterState(CFListFragment.FooterState.NOTHING);
                mAdapter.addAll(result);
            }
        }
    }

    private class LoadTwitterCommentsTask extends AsyncTask<String, Void, List<CFTwitterComment>> {
        @Override
        protected void onPreExecute() {
            setFooterState(CFListFragment.FooterState.LOAD_COMMENTS);
        }

        @Override
        protected List<CFTwitterComment> doInBackground(String... params) {
            // mHashtag is passed as stored, so it is null when neither the arguments nor the saved
            // state held a hashtag.
            return mApiManager.getTwitterCommentsFromHashtag(params[0]);
        }

        @Override
        protected void onPostExecute(List<CFTwitterComment> result) {
            super.onPostExecute(result);

            // As in the other task, null and empty results both end loading with NO_MORE_COMMENTS,
            // and results are only appended.
            if (result == null || result.size() == 0) {
                setFooterState(CFListFragment.FooterState.NO_MORE_COMMENTS);
            } else {
                setFooterState(CFListFragment.FooterState.NOTHING);
                mAdapter.addAll(result);
            }
        }
    }
}
