/*
 * Shows a publisher's news as an endless list below a fixed-height blank header. doLoadData turns
 * the publisher id in the arguments into a publisher model, then fetches that publisher's news
 * wrapper from the CacheController and stores the wrapper and its first news list in fields.
 * doFillView reads those fields, so it must follow a successful load; it builds the adapter and a
 * scroll listener. When the list comes to rest at its end, loadMoreData asks the wrapper for the
 * page after the last item, appends only unseen items and stops paging once a page brings none.
 */
package de.quaneza.ui.fragments;

import android.os.Build;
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
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFNewsModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.cyreno.android.libs.clientbackend.shiny.models.wrappers.CFNewsPublisher;
import de.quaneza.ui.adapter.VSNewsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class VSPublisherDetailNewsFragment extends VSAListFragment {

	private VSNewsAdapter mAdapter;
	private CFNewsPublisher publisher;
	/**
	 * Set to true on each successful load and set to false once a further page adds no unseen
	 * item; while it is false, reaching the end requests nothing and the footer shows NO_MORE.
	 */
	private boolean moreAvailable;
	private List<CFNewsModel> news;

	/**
	 * Holds the last positions reported by onScroll, because isScrollCompleted runs from
	 * onScrollStateChanged, which passes no positions.
	 */
	private int firstVisibleItemCount;
	private int currentVisibleItemCount;
	private int currentScrollState;
	private int totalItemCount;
	/**
	 * True from the start of a page request until its always callback runs, so a second
	 * idle-at-end event cannot start a request that overlaps the first.
	 */
	private boolean isLoading;

	public static VSPublisherDetailNewsFragment newInstance(Bundle b) {
		VSPublisherDetailNewsFragment f = new VSPublisherDetailNewsFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public Promise<?, Exception, ?> doLoadData() {
		// Returned to the caller at once and settled later by the nested callbacks. It is rejected
		// if either lookup fails or no publisher model arrives, and resolved only after the news
		// wrapper is stored.
		final SimpleDeferred dataLoadDeferred = new SimpleDeferred();

		// The arguments are used only when params has not already been set.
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
						// The loop leaves the last model of the result here, or null when the
						// result is empty.
						CFPublisherModel publisherModel = null;
						for (CFPublisherModel model : cfPublisherModels) {
							publisherModel = model;
						}
						if (publisherModel != null) {
							// Lade CFNewsPublisher für diesen Sender
							CacheController.getInstance()
									.get(CFNewsPublisher.class, publisherModel.getData().getId())
									.done(new DoneCallback<CFNewsPublisher>() {
										@Override
										public void onDone(CFNewsPublisher newsPublisher) {
											// A fresh load turns paging back on and replaces news
											// with the wrapper's list, so a reload rebuilds from
											// the first page.
											moreAvailable = true;
											publisher = newsPublisher;
											news = newsPublisher.getNews();
											dataLoadDeferred.resolve();
										}
									}).fail(new FailCallback<Exception>() {
										@Override
										public void onFail(Exception result) {
											dataLoadDeferred.reject(result);
										}
									});
						} else
							dataLoadDeferred.reject(new Exception("no valid publisher"));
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

		// With no news nothing is bound, so the scroll listener that drives paging is never
		// installed and loadMoreData never runs on an empty list.
		if (!news.isEmpty()) {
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
			mAdapter = new VSNewsAdapter(news, getActivity());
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
					firstVisibleItemCount = firstVisibleItem;
					currentVisibleItemCount = visibleItemCount;
					VSPublisherDetailNewsFragment.this.totalItemCount = totalItemCount;
				}
			});

			// When the arguments name a news id, the list jumps to the item whose id, made into a
			// string, equals it. The header count is added, so a match at index 3 with one header
			// selects position 4. If several items match, the last one wins.
			if (params.getString("publisher_news") != null) {
				for (int i = 0; i < news.size(); i++) {
					String newsId = "" + news.get(i).getData().getId();
					if (newsId.equals(params.getString("publisher_news"))) {
						// From API 21 on, setSelectionFromTop with offset 0 pins the item to the
						// top edge; older versions use setSelection.
						if (Build.VERSION.SDK_INT >= 21)
							lv_list.setSelectionFromTop(i + lv_list.getHeaderViewsCount(), 0);
						else
							lv_list.setSelection(i + lv_list.getHeaderViewsCount());
					}
				}
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Forwards the list's scroll events to the fragment that fills the activity's content
		// area, if that fragment implements ObservableScrollViewCallbacks.
		Fragment f = getActivity().getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (f != null && f instanceof ObservableScrollViewCallbacks) {
			lv_list.setScrollViewCallbacks((ObservableScrollViewCallbacks) f);
		}
	}

	/**
	 * Starts a request when the list is idle and the visible rows reach the row before the end.
	 * For example, with 20 items, 15 first and 4 visible, 15 + 4 = 19 >= 19 triggers a request.
	 */
	private void isScrollCompleted() {
		/*** In this way I detect if there's been a scroll which has completed ***/
		/*** do the work for load more data! ***/
		if (((this.firstVisibleItemCount + this.currentVisibleItemCount) >= this.totalItemCount - 1) &&
				this.currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!this.isLoading && moreAvailable) {
				this.isLoading = true;
				if (moreAvailable)
					loadMoreData();
			}
		}
	}

	private void loadMoreData() {
		setFooterState(FooterState.LONG_ACTION);

		// The last held item is passed to newsMore as the anchor for the next page; news has items
		// here because the listener is only set when news is non-empty.
		publisher.newsMore(this.news.get(news.size() - 1))
				.done(new UIDoneCallback<List<CFNewsModel>>(getActivity()) {
					@Override
					public void done(List<CFNewsModel> cfNewsModels) {
						List<CFNewsModel> newItems = new ArrayList<CFNewsModel>();
						// An incoming item is kept only when no item already in news has an id
						// comparing == to its id, so repeats at page borders are dropped.
						for (CFNewsModel item : cfNewsModels) {
							boolean isNew = false;
							for (CFNewsModel old : news) {
								if (old.getData().getId() == item.getData().getId())
									isNew = true;
							}
							if (!isNew)
								newItems.add(item);
						}
						// New items go both to news, which the next newsMore call reads its anchor
						// from, and to the adapter; a page that adds nothing ends paging.
						if (newItems.size() > 0) {
							news.addAll(newItems);
							mAdapter.addAllItems(newItems);
						} else
							moreAvailable = false;
					}

				}).always(new UIAlwaysCallback<List<CFNewsModel>, Exception>(getActivity()) {
					@Override
					protected void always(Promise.State state, List<CFNewsModel> cfNewsModels, Exception e) {
						// The footer follows moreAvailable as set by the done step, and isLoading
						// is cleared whatever the outcome, so the next request can start.
						if (moreAvailable)
							setFooterState(FooterState.NOTHING);
						else
							setFooterState(FooterState.NO_MORE);
						isLoading = false;
					}
				}).fail(new FailCallback<Exception>() {
					@Override
					public void onFail(Exception e) {
					}
				});
	}

}
