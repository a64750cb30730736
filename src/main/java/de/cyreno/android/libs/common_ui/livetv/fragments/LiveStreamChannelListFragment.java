/*
 * Shows the live channels as a scrolling list and opens the player for a tapped channel, building
 * on the data lifecycle of LiveStreamChannelsFragment. The base class calls initView when data
 * first arrives for a view and updateView on later deliveries. initView either fills the list from
 * that data or, when the live TV setting is off, swaps in an inflated not-available view. The
 * list's scroll state is captured in onPause, written to the saved-instance bundle and reapplied
 * each time the adapter is rebuilt.
 */
package de.cyreno.android.libs.common_ui.livetv.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.livetv.activities.LiveStreamPlayerActivity;
import de.cyreno.android.libs.common_ui.livetv.adapter.LiveStreamChannelListAdapter;

public class LiveStreamChannelListFragment extends LiveStreamChannelsFragment {
    private static final String SIS_LIST_STATE = "list_state";

    private ListView listView;
    private View loadingIndicator;
    private Parcelable listState;
    private View notAvailableView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Scroll state saved by onSaveInstanceState is kept here and applied in initView, once the
        // adapter exists.
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable(SIS_LIST_STATE);
        }
        return inflater.inflate(R.layout.fragment_livetv_channel_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list_view);
        loadingIndicator = view.findViewById(R.id.loading_indicator);
        // A new view hierarchy was just inflated, so any earlier not-available view belongs to the
        // discarded layout.
        notAvailableView = null;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int index, final long id) {
                // The position is recomputed from the clicked row view and then used directly as
                // an index into the channel list.
                final int position = listView.getPositionForView(view);
                LiveStreamChannelListFragment.this.onListItemClick(position);
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        // The setting defaults to false, so when no value is stored the not-available view is
        // shown instead of the list.
        if (getData().getClientSettings().getSetting(getString(R.string.settings_key_livetv_feature_enabled), false)) {
            loadingIndicator.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (notAvailableView != null) {
                notAvailableView.setVisibility(View.GONE);
            }
            // A fresh adapter is built from the current data on every init, so updated channels or
            // broadcasts replace the old rows.
            listView.setAdapter(new LiveStreamChannelListAdapter(getActivity(), getData().getChannels(), getData().getBroadcastMap()));
            // Reapplying the saved state after setAdapter keeps the scroll position when data
            // refreshes or the fragment comes back.
            if (listState != null) {
                listView.onRestoreInstanceState(listState);
            }
        } else {
            listView.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.GONE);
            // Inflated once per view and added to root_layout; later calls only toggle its
            // visibility.
            if (notAvailableView == null) {
                final ViewGroup rootLayout = (ViewGroup) getView().findViewById(R.id.root_layout);
                notAvailableView = LayoutInflater.from(getActivity()).inflate(R.layout.livetv_not_available, rootLayout, false);
                rootLayout.addView(notAvailableView);
            }
            notAvailableView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void updateView(final boolean dataUpdated) {
        super.updateView(dataUpdated);
        // The list is rebuilt only when the base class reports changed data; an equal container
        // delivered again leaves it untouched.
        if (dataUpdated) {
            initView();
        }
    }

    public void onListItemClick(final int position) {
        // Indexes getChannels(), the same list the adapter displays, so click positions line up
        // with rows.
        final CFChannel selectedChannel = getData().getChannels().get(position);
        startActivity(LiveStreamPlayerActivity.getStartOrIapIntent(getActivity(), selectedChannel, getData().isProTvEnabled()));
    }

    @Override
    public void onPause() {
        // Captured before the superclass pause so that onSaveInstanceState writes the latest
        // scroll position.
        listState = listView.onSaveInstanceState();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        CFTrackingHub.logPageView(getActivity(), R.array.open_livetv_overview, null);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putParcelable(SIS_LIST_STATE, listState);
        super.onSaveInstanceState(outState);
    }
}
