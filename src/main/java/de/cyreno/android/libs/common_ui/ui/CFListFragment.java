/*
 * Provides a base list fragment whose list has one footer view that can show one of several status
 * layouts, plus access to the application object, its intent helper and a business-logic manager.
 * The footer is inflated and its child views looked up in onCreateView, then appended to the list
 * in onViewCreated, so setFooterState only works once the view exists. onAttach fetches the
 * application and its helper. Both onAttach and onActivityCreated create a GeneralBusinessLogic
 * for the activity's application, and the later one replaces the earlier. A Flurry page view is
 * logged on creation outside debug builds.
 */
package de.cyreno.android.libs.common_ui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.bl.GeneralBusinessLogic;
import de.cyreno.android.libs.common_ui.ui.bl.GeneralBusinessLogicInterface;

public class CFListFragment extends ListFragment {

    protected CFMainApplication cfApplication;
    protected CFIntentHelper cfIntentHelper;
    protected GeneralBusinessLogicInterface mApiManager;
    private View noMoreCommentLayout;
    private View loadingMore;
    private View noComments;
    /**
     * Footer that holds every status view; inflated without a parent so it can be handed to the
     * list later.
     */
    protected View mLoadMoreView;
    protected boolean mIsBound;
    private View loadShows;
    private View noResultState;
    private View actionInProgress;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // After the superclass call a new manager replaces the one built in onAttach, so code that
        // read mApiManager before this point saw the onAttach instance.
        super.onActivityCreated(savedInstanceState);
        // now, get the manager
        mApiManager = new GeneralBusinessLogic(getActivity().getApplication());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The debug flag is a boolean resource, and page views are only counted when it is false.
        if (!getResources().getBoolean(R.bool.debug)) {
            FlurryAgent.onPageView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the footer is not attached anywhere yet; onViewCreated
        // adds it to the list.
        mLoadMoreView = inflater.inflate(R.layout.load_more_view, null);
        noMoreCommentLayout = mLoadMoreView.findViewById(R.id.nomorecomments_state);
        noResultState = mLoadMoreView.findViewById(R.id.noResultState);
        actionInProgress = mLoadMoreView.findViewById(R.id.action_in_progress_state);
        loadingMore = mLoadMoreView.findViewById(R.id.loading_state);
        noComments = mLoadMoreView.findViewById(R.id.nocommentsstate);
        loadShows = mLoadMoreView.findViewById(R.id.loadshows_state);

        // The list layout itself still comes from ListFragment; only the footer is prepared here.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing null data and false makes the footer unselectable, so taps on it are not
        // reported as item clicks.
        getListView().addFooterView(mLoadMoreView, null, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("some", "string");
        super.onSaveInstanceState(outState);
    }

    /**
     * Every case sets all six footer views, so the result never depends on the previous state:
     * exactly one view is visible, or none for NOTHING. For example, LONG_ACTION shows only
     * action_in_progress_state. The fields are null until onCreateView runs, so this must not be
     * called before then.
     */
    public void setFooterState(FooterState state) {
        switch (state) {
            case LOAD_COMMENTS:
                noMoreCommentLayout.setVisibility(View.GONE);
                loadingMore.setVisibility(View.VISIBLE);
                noComments.setVisibility(View.GONE);
                loadShows.setVisibility(View.GONE);
                actionInProgress.setVisibility(View.GONE);
                noResultState.setVisibility(View.GONE);
                break;
            case NO_MORE_COMMENTS:
                noMoreCommentLayout.setVisibility(View.VISIBLE);
                loadingMore.setVisibility(View.GONE);
                noComments.setVisibility(View.GONE);
                loadShows.setVisibility(View.GONE);
                actionInProgress.setVisibility(View.GONE);
                noResultState.setVisibility(View.GONE);
                break;
            case NOTHING:
                noMoreCommentLayout.setVisibility(View.GONE);
                loadingMore.setVisibility(View.GONE);
                noComments.setVisibility(View.GONE);
                loadShows.setVisibility(View.GONE);
                actionInProgress.setVisibility(View.GONE);
                noResultState.setVisibility(View.GONE);
                break;
            case NO_COMMENTS_YET:
                noMoreCommentLayout.setVisibility(View.GONE);
                loadingMore.setVisibility(View.GONE);
                noComments.setVisibility(View.VISIBLE);
                loadShows.setVisibility(View.GONE);
                actionInProgress.setVisibility(View.GONE);
                noResultState.setVisibility(View.GONE);
                break;
            case LOAD_SHOWS:
                noMoreCommentLayout.setVisibility(View.GONE);
                loadingMore.setVisibility(View.GONE);
                noComments.setVisibility(View.GONE);
                loadShows.setVisibility(View.VISIBLE);
                actionInProgress.setVisibility(View.GONE);
                noResultState.setVisibility(View.GONE);
                break;
            case LONG_ACTION:
                noMoreCommentLayout.setVisibility(View.GONE);
                loadingMore.setVisibility(View.GONE);
                noComments.setVisibility(View.GONE);
                loadShows.setVisibility(View.GONE);
                actionInProgress.setVisibility(View.VISIBLE);
                noResultState.setVisibility(View.GONE);
                break;
            case NO_RESULT:
                noMoreCommentLayout.setVisibility(View.GONE);
                loadingMore.setVisibility(View.GONE);
                noComments.setVisibility(View.GONE);
                loadShows.setVisibility(View.GONE);
                actionInProgress.setVisibility(View.GONE);
                noResultState.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the hosting app's Application to be a CFMainApplication subclass, or
        // attaching throws ClassCastException.
        cfApplication = (CFMainApplication) getActivity().getApplication();
        cfIntentHelper = cfApplication.getIntentHelper();
        // now, get the manager
        mApiManager = new GeneralBusinessLogic(activity.getApplication());
    }

    /**
     * Type of the Footer
     */
    public static enum FooterState {
        /**
         * Each value except NOTHING makes setFooterState show the one matching footer view and
         * hide the rest.
         */
        LOAD_COMMENTS, NO_MORE_COMMENTS, NOTHING, NO_COMMENTS_YET, LOAD_SHOWS, LONG_ACTION, NO_RESULT
    }

}
