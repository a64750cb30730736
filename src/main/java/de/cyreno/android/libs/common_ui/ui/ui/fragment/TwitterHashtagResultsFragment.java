/*
 * Shows the Twitter comments for a single hashtag, with the hashtag as the list title. onCreate
 * takes the hashtag from saved state or arguments and creates the adapter. onViewCreated empties
 * the adapter and starts a background search, and onActivityCreated attaches the adapter to the
 * list. The task sets a loading footer, fetches off the UI thread, then appends the results or
 * shows that there are no more comments.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.core.data.CFTwitterComment;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFListFragment;
import de.cyreno.android.libs.common_ui.ui.ui.listadapter.TwitterCommentsAdapter;

import java.util.List;

public class TwitterHashtagResultsFragment extends CFListFragment {

    private String mHashtag;
    private TwitterCommentsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // A saved hashtag takes priority; on first creation the fragment must have arguments, or
        // getArguments() yields null and this throws.
        if (savedInstanceState != null) {
            mHashtag = savedInstanceState.getString("hashtag");
        } else {
            mHashtag = getArguments().getString("hashtag");
        }

        mAdapter = new TwitterCommentsAdapter(getActivity(), R.layout.twitter_comment);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.twitter_hashtag_list_fragment, null);

        //Show the hashtag as title
        TextView fragmentTitle = (TextView) view.findViewById(R.id.fragment_title);
        // Unlike the title in the comments list, this one is shown unconditionally, even when
        // mHashtag is null.
        fragmentTitle.setVisibility(View.VISIBLE);
        fragmentTitle.setText(mHashtag);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A new search starts every time the view is created. The adapter lives as long as the
        // fragment, so what it already holds is cleared before the new results arrive.
        super.onViewCreated(view, savedInstanceState);

        //Load Twitter-Comments
        mAdapter.clear();
        new LoadTwitterCommentsTask().execute(mHashtag);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onCreate reads, so the same search runs again after
        // recreation.
        outState.putString("hashtag", mHashtag);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is attached here, after onCreate has created it.
        setListAdapter(mAdapter);

    }

    //
    // Async-Tasks
    //

    private class LoadTwitterCommentsTask extends AsyncTask<String, Void, List<CFTwitterComment>> {
        @Override
        protected void onPreExecute() {
            setFooterState(FooterState.LOAD_COMMENTS);
        }

        @Override
        protected List<CFTwitterComment> doInBackground(String... params) {
            // Runs on a background thread; params[0] is the hashtag passed to execute in
            // onViewCreated.
            return mApiManager.getTwitterCommentsFromHashtag(params[0]);
        }

        @Override
        protected void onPostExecute(List<CFTwitterComment> result) {
            super.onPostExecute(result);

            // A null result and an empty one are handled alike: the footer switches to
            // NO_MORE_COMMENTS and nothing is added.
            if (result == null || result.size() == 0) {
                setFooterState(FooterState.NO_MORE_COMMENTS);
            } else {
                setFooterState(FooterState.NOTHING);
                mAdapter.addAll(result);
            }
        }
    }
}
