/*
 * Gives tab pages built on a list their shared behaviour. Loading goes through an
 * AutoLoadingDataFragmentDelegate with a one-day TTL. onCreateView inflates a footer holding six
 * state views, and onViewCreated attaches it to the list. setFooterState then shows exactly one of
 * them: the long-action state while waiting, and the nothing state once doFillView reports loaded
 * data. The scroll position is read in onPause, restored in onResume, and written into the params
 * bundle on save. From there, onCreate reads it back after recreation. Tab-controller callbacks
 * for menus are forwarded to the fragment's own menu methods.
 */
package de.quaneza.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.common_ui.ui.fragments.CFTabControllerFragment;
import de.cyreno.android.libs.common_ui.ui.smart.AutoLoadingDataFragmentDelegate;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragment;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragmentDelegate;
import de.quaneza.R;

import org.jdeferred.Promise;

public abstract class VSAListFragment extends DataFragment implements CFTabControllerFragment.CFTabContentPage {
    /**
     * Assigned in onViewCreated, so it is null before the view exists and again after any
     * recreation until that runs.
     */
    protected ObservableListView lv_list;
    /**
     * Footer holding the state views. Subclasses can reach it directly.
     */
    protected View mLoadMoreView;
    protected Bundle params;
    private View noComments;
    private View loadingMore;
    private View noMoreCommentLayout;
    private View actionInProgress;
    private View nothing;
    private View noResultState;
    /**
     * Pixel offset of the first visible row from the list's top padding, taken in onPause.
     */
    private int lastScrollTop = 0;
    /**
     * Adapter position of the first visible row, taken in onPause.
     */
    private int lastScrollIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved scroll values are read before super.onCreate runs. Both default to 0, which
        // leaves the list at the top.
        params = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);
        this.lastScrollTop = params.getInt("scroll_position_top", 0);
        this.lastScrollIndex = params.getInt("scroll_position_index", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The scroll keys are written only once a list exists. Otherwise the bundle keeps whatever
        // values it already had.
        if (lv_list != null) {
            this.params.putInt("scroll_position_top", lastScrollTop);
            this.params.putInt("scroll_position_index", lastScrollIndex);
        }
        outState.putBundle("params", this.params);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean handleOptionsItemSelection(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.params = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);


        // The footer is inflated with no parent so it is not attached anywhere yet. onViewCreated
        // adds it to the list.
        this.mLoadMoreView = inflater.inflate(R.layout.load_more_view, null);
        this.noMoreCommentLayout = mLoadMoreView.findViewById(R.id.nomorecomments_state);
        this.noResultState = mLoadMoreView.findViewById(R.id.noResultState);
        this.actionInProgress = mLoadMoreView.findViewById(R.id.action_in_progress_state);
        this.loadingMore = mLoadMoreView.findViewById(R.id.loading_state);
        this.noComments = mLoadMoreView.findViewById(R.id.nocommentsstate);
        // All six state views must be found here. setFooterState changes every one of them and is
        // called first from onViewCreated.
        this.nothing = mLoadMoreView.findViewById(R.id.noting);

        return inflater.inflate(R.layout.fragment_vslist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.params = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);
        super.onViewCreated(view, savedInstanceState);


        this.lv_list = (ObservableListView) view.findViewById(R.id.lv_list);
        this.lv_list.setEmptyView(view.findViewById(R.id.view_empty));

        if (this.mLoadMoreView != null) {
            // The footer is added with isSelectable false, so it cannot be chosen as a list item.
            // It then starts in the long-action state until data has loaded.
            this.lv_list.addFooterView(mLoadMoreView, null, false);
            setFooterState(FooterState.LONG_ACTION);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Index 0 means either no saved position or the top row, and in both cases nothing is
        // restored.
        if(lastScrollIndex != 0) {
            // From Lollipop on, both the row and its pixel offset are restored. Below that, only
            // the row index is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.lv_list.setSelectionFromTop(
                        lastScrollIndex,
                        lastScrollTop
                );
            } else {
                this.lv_list.setSelection(lastScrollIndex);
            }
        }
    }

    @Override
    public void onPause() {
        if(lv_list != null) {
            lastScrollIndex = lv_list.getFirstVisiblePosition();
            // child views are indexed relative to the first visible position
            View v = lv_list.getChildAt(0);
            // The offset is measured from the inside of the top padding. For example, if the first
            // visible row is at position 5 with its top at -40 and the padding is 8, then index 5
            // and top -48 are saved.
            lastScrollTop = (v == null) ? 0 : v.getTop() - lv_list.getPaddingTop();
        }
        super.onPause();
    }


    @Override
    public Promise<?, Exception , ?> doTriggerDataLoad() {
        return dataFragmentDelegate.triggerDataLoad();
    }

    @Override
    public void doFillView(boolean didLoadData) {
        // The footer switches to the nothing state only after a load that actually produced data.
        if (didLoadData && this.mLoadMoreView != null) {
            setFooterState(FooterState.NOTHING);
        }
    }

    @Override
    public void doTriggerDataLoadIfNecessarry() {
        dataFragmentDelegate.triggerDataLoadIfNecessary();
    }

    @Override
    public void onPageSelected() {

    }

    @Override
    public void onPageDeselected() {

    }

    @Override
    public void doPrepareOptionsMenu(Menu menu) {
        onPrepareOptionsMenu(menu);
    }

    public enum FooterState {
        LOAD_MORE, NO_MORE, NOTHING, LOAD_SHOWS, LONG_ACTION, NO_RESULT
    }

    @Override
    protected DataFragmentDelegate createDataFragmentDelegate() {
        return new AutoLoadingDataFragmentDelegate(this);
    }

    @Override
    public void onDataFailedToLoad(Exception e) {

    }

    @Override
    public long getTTL() {
        // Loaded data counts as fresh for one day.
        return DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Sets the state of the loading feedback on the list footer
     */
    public void setFooterState(FooterState state) {
        // Each handled state makes its own view visible and hides the other five. LOAD_SHOWS has
        // no case, so it leaves every view as it was.
        switch (state) {
            case LOAD_MORE:
                this.loadingMore.setVisibility(View.VISIBLE);
                this.noMoreCommentLayout.setVisibility(View.GONE);
                this.noComments.setVisibility(View.GONE);
                this.actionInProgress.setVisibility(View.GONE);
                this.noResultState.setVisibility(View.GONE);
                this.nothing.setVisibility(View.GONE);
                break;
            case NO_MORE:
                this.noMoreCommentLayout.setVisibility(View.VISIBLE);
                this.loadingMore.setVisibility(View.GONE);
                this.noComments.setVisibility(View.GONE);
                this.actionInProgress.setVisibility(View.GONE);
                this.noResultState.setVisibility(View.GONE);
                this.nothing.setVisibility(View.GONE);
                break;
            case NOTHING:
                this.noMoreCommentLayout.setVisibility(View.GONE);
                this.loadingMore.setVisibility(View.GONE);
                this.noComments.setVisibility(View.GONE);
                this.actionInProgress.setVisibility(View.GONE);
                this.noResultState.setVisibility(View.GONE);
                this.nothing.setVisibility(View.VISIBLE);
                break;
            case LONG_ACTION:
                this.actionInProgress.setVisibility(View.VISIBLE);
                this.noMoreCommentLayout.setVisibility(View.GONE);
                this.loadingMore.setVisibility(View.GONE);
                this.noComments.setVisibility(View.GONE);
                this.noResultState.setVisibility(View.GONE);
                this.nothing.setVisibility(View.GONE);
                break;
            case NO_RESULT:
                this.noResultState.setVisibility(View.VISIBLE);
                this.noMoreCommentLayout.setVisibility(View.GONE);
                this.loadingMore.setVisibility(View.GONE);
                this.noComments.setVisibility(View.GONE);
                this.actionInProgress.setVisibility(View.GONE);
                this.nothing.setVisibility(View.GONE);
                break;
        }
    }

}
