/*
 * Shows a publisher's videos as an endless list below a fixed-height blank header. doLoadData
 * turns the publisher id in the arguments into publisher models, keeps the flagged ones, and
 * fetches the video wrapper for the first kept model from the CacheController. doFillView binds
 * the videos and the kept models to an adapter and installs a scroll listener. Each time the list
 * comes to rest at its last row, loadMoreData asks the wrapper for more videos and appends them.
 * There is no end-of-data flag, so only isLoading limits requests.
 */
package de.quaneza.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIAlwaysCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.lists.CFPublisherModelList;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFVideoModel;
import de.cyreno.android.libs.clientbackend.shiny.models.wrappers.CFVideoPublisher;
import de.quaneza.ui.adapter.VSVideoAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class VSPublisherDetailVideoFragment extends VSAListFragment {

	private VSVideoAdapter mAdapter;
	private CFVideoPublisher publisher;
	/**
	 * Starts empty, so doFillView binds nothing until a load has assigned the wrapper's list.
	 */
	private List<CFVideoModel> videos = new ArrayList<CFVideoModel>();
	/**
	 * Holds the models that passed the load filter; they go to the adapter with the videos and
	 * again with each appended page.
	 */
	private List<CFPublisherModel> publishers = new ArrayList<CFPublisherModel>();

	/**
	 * Holds the last positions reported by onScroll, because isScrollCompleted runs from
	 * onScrollStateChanged, which passes no positions.
	 */
	private int currentVisibleItemCount;
	private int currentFirstVisibleItem;
	private int currentTotalItemCount;
	private int currentScrollState;
	/**
	 * Set when a page request starts and cleared in its always callback whatever the outcome, so
	 * requests never overlap.
	 */
	private boolean isLoading;

	public static VSPublisherDetailVideoFragment newInstance(Bundle b) {
		VSPublisherDetailVideoFragment f = new VSPublisherDetailVideoFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public Promise<?, Exception, ?> doLoadData() {
		// Returned at once. It is rejected when either lookup fails or no model passes the filter,
		// and resolved only after the wrapper and its videos are stored.
		final SimpleDeferred dataLoadDeferred = new SimpleDeferred();

		if (params == null)
			params = getArguments();
		String publisherId = params.getString("publisher_id");

		List<String> publisher_ids = new ArrayList<String>();
		publisher_ids.add(publisherId);
		// Lade CFPublisherModel for diesem Sender
		new CFPublisherModelList(publisher_ids).get()
				.done(new DoneCallback<List<CFPublisherModel>>() {
					@Override
					public void onDone(List<CFPublisherModel> cfPublisherModels) {
						// The list is replaced on each load, so models from an earlier load do not
						// carry over.
						publishers = new ArrayList<CFPublisherModel>();
						for (CFPublisherModel model : cfPublisherModels) {
							// Only publishers flagged isIn_quaneza are kept. If none are left,
							// the load is rejected.
							if (model.getData().isIn_quaneza())
								publishers.add(model);
						}
						if (publishers.isEmpty()) {
							dataLoadDeferred.reject(new Exception("no valid publisher"));
							return;
						}
						// Lade CFVideoPublisher für diesen Sender
						CacheController.getInstance()
								.get(CFVideoPublisher.class, publishers.get(0).getId())
								.done(new DoneCallback<CFVideoPublisher>() {
									@Override
									public void onDone(CFVideoPublisher videoPublisher) {
										// Only the first kept model's wrapper is loaded, even when
										// several models passed the filter.
										publisher = videoPublisher;
										videos = videoPublisher.getVideos();
										dataLoadDeferred.resolve();
									}
								}).fail(new FailCallback<Exception>() {
							@Override
							public void onFail(Exception result) {
								dataLoadDeferred.reject(result);
							}
						});
					}
				}).fail(new FailCallback<Exception>() {
			@Override
			public void onFail(Exception result) {
				dataLoadDeferred.reject(result);
			}
		});

		return dataLoadDeferred.promise();
	}

	@Override
	public void doFillView(boolean reload) {
		super.doFillView(reload);

		// With no videos nothing is bound and no scroll listener is set, so paging cannot start.
		if (!videos.isEmpty()) {
			// Erzeuge einen leeren Item Objekt
			if (lv_list.getHeaderViewsCount() == 0) {
				int mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(de.quaneza.R.dimen.flexible_space_height_publisher);
				View paddingView = new View(getActivity());
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, mFlexibleSpaceImageHeight);
				paddingView.setLayoutParams(lp);
				paddingView.setClickable(true);
				lv_list.addHeaderView(paddingView);
			}

			// A new adapter replaces any earlier one in mAdapter, which loadMoreData appends to.
			mAdapter = new VSVideoAdapter(videos, publishers, false, false, getActivity());
			lv_list.setAdapter(mAdapter);
			lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView absListView, int scrollState) {
					currentScrollState = scrollState;
					isScrollCompleted();
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
									 int totalItemCount) {
					currentVisibleItemCount = visibleItemCount;
					currentFirstVisibleItem = firstVisibleItem;
					currentTotalItemCount = totalItemCount;
				}
			});

		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Fragment f = getActivity().getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (f != null && f instanceof  ObservableScrollViewCallbacks) {
			lv_list.setScrollViewCallbacks((ObservableScrollViewCallbacks) f);
		}
	}

	/**
	 * Needs the list to be idle, at least one row visible and the last visible row to be the final
	 * one. For example, with 20 rows, 16 first and 4 visible, 16 + 4 = 20 >= 20 triggers a
	 * request.
	 */
	private void isScrollCompleted() {
		/*** In this way I detect if there's been a scroll which has completed ***/
		/*** do the work for load more data! ***/
		if (currentVisibleItemCount > 0 && currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& currentFirstVisibleItem + currentVisibleItemCount >= currentTotalItemCount) {
			if (!this.isLoading)
			{
				this.isLoading = true;
				loadMoreData();
			}
		}
	}

	private void loadMoreData() {
		setFooterState(FooterState.LONG_ACTION);

		// Unlike the news list, this call passes no anchor item; what comes next is decided inside
		// the wrapper.
		publisher.videoMore()
				.done(new UIDoneCallback<List<CFVideoModel>>(getActivity()) {
					@Override
					public void done(List<CFVideoModel> cfVideoModels) {
						// An empty page adds nothing and records nothing, so a later rest at the
						// end requests again.
						if (cfVideoModels.size() > 0)
							mAdapter.addAllItems(cfVideoModels, publishers);
					}
				}).always(new UIAlwaysCallback<List<CFVideoModel>, Exception>(getActivity()) {
					@Override
					protected void always(Promise.State state, List<CFVideoModel> cfVideoModels, Exception e) {
						// Every request, whether it succeeds or fails, resets the footer to
						// NOTHING.
						setFooterState(FooterState.NOTHING);
						isLoading = false;
					}
				}).fail(new FailCallback<Exception>() {
					@Override
					public void onFail(Exception e) {
					}
				});
	}

}
