/*
 * Searches shows through CacheController, lists the results and opens a show's screen when a row
 * is tapped. search ignores a string equal to the last one, ignoring case, and otherwise clears
 * the list. A result is applied only while its id still matches the last search string. The user
 * visible hint is cleared on pause and on state save.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;
import de.cyreno.android.libs.clientbackend.shiny.models.wrappers.CFShowSearch;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFListFragment;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.SearchInterface;
import de.cyreno.android.libs.common_ui.ui.ui.listadapter.SearchResultAdapter;

public class SearchShowResultFragment extends CFListFragment implements SearchInterface {

	private SearchResultAdapter mAdapter;

	private String lastSearchString;


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.search_list_fragment,
				container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		setUserVisibleHint(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(false);
	}

	public void onListItemClick(ListView l, View v,  int position, long id) {
		// The entry at the tapped position is a CFShowModel, which CFBundleHelper attaches to the
		// show activity's intent.
		CFShowModel show =	(CFShowModel) l.getItemAtPosition(position);
		Intent showIntent = cfIntentHelper.getIntent(cfIntentHelper.getTV_SHOW_ACTIVITY(), getActivity());
		CFBundleHelper.addParamBundleToIntent(showIntent, show);
		startActivity(showIntent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// A new empty adapter is created each time, so earlier results are not carried over.
		this.mAdapter = new SearchResultAdapter(getActivity(), R.layout.search_result_item);

		super.onActivityCreated(savedInstanceState);

		super.setFooterState(FooterState.NOTHING);
		setListAdapter(this.mAdapter);
	}

	@Override
	public void search(final String needle) {
		if (!needle.equalsIgnoreCase(this.lastSearchString)) {
			mAdapter.clear();
			super.setFooterState(FooterState.LONG_ACTION);
			this.lastSearchString = needle;
			// The cache key is the lowercased needle, while the result id is compared ignoring
			// case, so "Lost" and "lost" are requested with the same key "lost" and both match.
			CacheController.getInstance().get(CFShowSearch.class, needle.toLowerCase()).done(new UIDoneCallback<CFShowSearch>(getActivity()) {
				@Override
				public void done(CFShowSearch cfShowSearch) {
					// Late results from a superseded search are dropped by this id check.
					if (cfShowSearch.getId().equalsIgnoreCase(SearchShowResultFragment.this.lastSearchString)) {
						if (cfShowSearch.getShows().size() == 0) {
							setFooterState(FooterState.NO_RESULT);
						} else {
							setFooterState(FooterState.NOTHING);
							mAdapter.addAllItems(cfShowSearch.getShows());
						}
					}
				}
			}).fail(new UIFailCallback<Exception>(getActivity()) {
				@Override
				public void fail(Exception e) {
					// Resetting lastSearchString lets the same needle be retried after a failure,
					// unless a newer search has replaced it; the footer shows no result in either
					// case.
					if (needle.equalsIgnoreCase(lastSearchString)) {
						lastSearchString = null;
					}
					setFooterState(FooterState.NO_RESULT);
				}
			});
		}
	}
}
