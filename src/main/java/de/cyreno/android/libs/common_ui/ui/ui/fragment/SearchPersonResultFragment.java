/*
 * Runs user searches through CacheController, lists the matching users, opens a profile on tap and
 * loads further pages as the list nears its end. search records the query in currentSearchString
 * and applies a result only while it still matches that string. The result becomes
 * currentUserSearch, which onScroll then uses for paging. The fragment is retained across activity
 * recreation, and onActivityCreated rebuilds the adapter for the new activity while copying over
 * the users already shown.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIAlwaysCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserModel;
import de.cyreno.android.libs.clientbackend.shiny.models.wrappers.CFUserSearch;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFListFragment;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.SearchInterface;
import de.cyreno.android.libs.common_ui.ui.ui.listadapter.SearchResultAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class SearchPersonResultFragment extends CFListFragment implements SearchInterface, AbsListView.OnScrollListener {

	private SearchResultAdapter mAdapter;
	private CFUserSearch currentUserSearch;

	private String currentSearchString;
	/**
	 * Guards onScroll so that only one searchMore request runs at a time.
	 */
	private boolean moreSearchRunning = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining keeps mAdapter, the current search and the paging state when the activity is
		// recreated.
		setRetainInstance(true);
	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			return inflater.inflate(R.layout.search_list_fragment,
				container, false);
	}

	public void onListItemClick(ListView l, View v,  int position, long id) {
		// Items are the CFUserModel objects added through addAllItems, and the tapped one is
		// attached to the profile intent by CFBundleHelper.
		CFUserModel userModel = (CFUserModel) l.getAdapter().getItem(position);
		Intent profileIntent = cfIntentHelper.getIntent(cfIntentHelper.getUSER_PROFILE_ACTIVITY(), getActivity() );
		CFBundleHelper.addParamBundleToIntent(profileIntent, userModel);
		getActivity().startActivity(profileIntent);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		SearchResultAdapter oldAdapter = this.mAdapter;
		// The new adapter is bound to the current activity, and any items from the retained old
		// adapter are copied in, so results survive recreation.
		this.mAdapter = new SearchResultAdapter(getActivity(), R.layout.search_result_item);
		if (oldAdapter != null && oldAdapter.getCount() > 0) {
			List<CFUserModel> keptItems = new ArrayList<CFUserModel>();
			for (int i = 0; i < oldAdapter.getCount(); i++) {
				keptItems.add((CFUserModel) oldAdapter.getItem(i));
			}
			this.mAdapter.addAllItems(keptItems);
		}

		super.onActivityCreated(savedInstanceState);

		super.setFooterState(FooterState.NOTHING);
		setListAdapter(this.mAdapter);
		getListView().setOnScrollListener(this);
	}

	@Override
	public void search(final String needle) {
		// Repeating the current string, ignoring case, does nothing; a different string clears the
		// list and shows the loading footer.
		if (!needle.equalsIgnoreCase(this.currentSearchString)) {
			this.mAdapter.clear();
			this.currentSearchString = needle;

			super.setFooterState(FooterState.LONG_ACTION);

			CacheController.getInstance().get(CFUserSearch.class, needle).done(
					new UIDoneCallback<CFUserSearch>(getActivity()) {
						@Override
						public void done(CFUserSearch cfUserSearch) {
							// A response whose id no longer matches the latest search is dropped,
							// so a slow earlier query cannot overwrite newer results; for example,
							// typing "an" and then "ann" ignores a late "an" result.
							if (cfUserSearch.getId().equalsIgnoreCase(currentSearchString)) {
								currentUserSearch = cfUserSearch;
								if (cfUserSearch.getUsers().size() > 0) {
									mAdapter.addAllItems(cfUserSearch.getUsers());
									setFooterState(FooterState.NOTHING);
								} else {
									setFooterState(FooterState.NO_RESULT);
								}
							}
					}
			}).fail(new UIFailCallback<Exception>(getActivity()) {
				@Override
				public void fail(Exception result) {
					// Clearing the string lets the same needle be searched again after a failure,
					// unless a newer search has already replaced it.
					if (needle.equalsIgnoreCase(currentSearchString)) {
						currentSearchString = null;
					}
					setFooterState(FooterState.NO_RESULT);
				}
			});
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Paging starts only after a search has returned.
		if (currentUserSearch == null)
			return;
		// Fires when exactly one item lies below the visible window; for example, 20 items with
		// first visible 10 and 9 visible gives 10+9+1 = 20.
		if (totalItemCount == firstVisibleItem + visibleItemCount + 1) {
			if (!moreSearchRunning) {
				moreSearchRunning = true;

				setFooterState(FooterState.LONG_ACTION);
				currentUserSearch.searchMore()
						.done(new UIDoneCallback<List<CFUserModel>>(getActivity()) {
							@Override
							public void done(List<CFUserModel> cfUserModels) {
								// The flag is cleared only when new users arrive or on failure, so
								// an empty page leaves moreSearchRunning true and no further page
								// is requested.
								if (cfUserModels.size() > 0) {
									mAdapter.addAllItems(cfUserModels);
									moreSearchRunning = false;
								}
							}
						})
						.always(new UIAlwaysCallback<List<CFUserModel>, Exception>(getActivity()) {
							@Override
							protected void always(Promise.State state, List<CFUserModel> doneResponse, Exception rejectResponse) {
								// The footer is reset whether the page loads or fails.
								setFooterState(FooterState.NOTHING);
							}
						})
						.fail(new FailCallback<Exception>() {
							@Override
							public void onFail(Exception result) {
								moreSearchRunning = false;
							}
						});
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		/* NO OP */
	}
}
