/*
 * Shows the channel list as a DragSortListView whose rows can be reordered by dragging, removed,
 * or added to through the action panel's add button. newInstance packs the initial channels into
 * the arguments. onCreateView wires the drag controller and panel, and onActivityCreated registers
 * the drop and remove listeners and builds the adapter from the arguments. Each effective drop and
 * each removal edits the adapter, reports to the host through SettingsManagerInterface and sets
 * the host's hasChanged flag, so the host must be an EpgSettingsActivity implementing that
 * interface.
 */
package de.cyreno.android.libs.common_ui.ui_epg.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.livetv.views.LiveStreamBadge;
import de.cyreno.android.libs.common_ui.ui_epg.activities.EpgSettingsActivity;
import de.cyreno.android.libs.common_ui.ui_epg.interfaces.SettingsManagerInterface;

import java.util.ArrayList;
import java.util.List;

public class EpgSettingsFragment extends ListFragment {
    private ChannelsAdapter adapter;
    /**
     * Host activity cast in onAttach; stays null if the host does not implement the interface.
     */
    private SettingsManagerInterface onChannelAddListener;
    private ImageLoader imageLoader;

    // drag-sort list and its listeners
    private DragSortListView mDslv;
    /**
     * Moves the row by removing it and reinserting it at the target index: with [A,B,C,D], a drop
     * from 0 to 2 gives [B,C,D] and then [B,C,A,D].
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // A drop back onto its own slot is ignored, so nothing is flagged or reported.
            if (from != to) {
                CFChannelModel item = adapter.getItem(from);
                ((EpgSettingsActivity) getActivity()).hasChanged = true;
                adapter.remove(item);
                adapter.insert(item, to);

                // The host receives a fresh copy of the whole order, taken after the move.
                onChannelAddListener.onOrderChanged(adapter.getItems());

            }
        }
    };
    /**
     * Reads the item before removing it so the host can be told which channel was deleted.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            CFChannelModel ch = adapter.getItem(which);
            adapter.remove(ch);
            onChannelAddListener.onChannelDeleted(ch);
            ((EpgSettingsActivity) getActivity()).hasChanged = true;
        }
    };

    /**
     * The types of ways the drag-sort features can be initiated.
     */
    public int dragStartMode = 0;
    /**
     * The way that remove can be triggered (if removing is
     * enabled, of course).
     */
    public int removeMode = 0;
    /**
     * Is sorting by dragging enabled?
     */
    public boolean sortEnabled = true;

    /**
     * Is drag-n-drop enabled?
     */
    public boolean dragEnabled = true;


    /**
     * A replacement layout must hold a DragSortListView under android.R.id.list and a ViewGroup
     * with id action_panel_container, since onCreateView casts both.
     */
    protected int getLayout() {
        return R.layout.epg_settings_fragment;
    }

    /**
     * The row layout must provide channelIcon, channelName and livetv_badge, which getView casts
     * to their types.
     */
    protected int getItemLayout() {
        return R.layout.epg_settings_list_item;
    }

    /**
     * The channels are kept in the arguments bundle, so they are still available when
     * onActivityCreated reads them back.
     */
    public static EpgSettingsFragment newInstance(ArrayList<CFChannelModel> inChannels) {
        EpgSettingsFragment f = new EpgSettingsFragment();

        // Supply the initial channels as an argument.
        Bundle args = new Bundle();
        args.putParcelableArrayList("initChannels", inChannels);
        f.setArguments(args);

        return f;
    }


    /**
     * create new Adapter and inject into this Fragment List
     */
    public void setListAdapter(List<CFChannelModel> list) {
        // A new adapter replaces any earlier one; the call below goes to ListFragment's overload
        // because adapter is not a List.
        adapter = new ChannelsAdapter(getActivity(), getItemLayout());
        adapter.addAllItems(list);
        setListAdapter(adapter);
    }


    /**
     * Drag starts from the drag_handle view and removal from click_remove; removal is always
     * enabled, while the other settings come from the public fields, which must be set before
     * onCreateView.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        controller.setRemoveEnabled(true);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        return controller;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);


        mDslv = (DragSortListView) view.findViewById(android.R.id.list);
        // The controller serves as both float view manager and touch listener, so touches on the
        // list pass through its drag and remove rules.
        DragSortController mController = buildController(mDslv);
        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);
        mDslv.setDragEnabled(dragEnabled);

        // prepare Action Panel
        ViewGroup panelContainer = (ViewGroup) view
                .findViewById(R.id.action_panel_container);
        // The panel is added at full width and wrapped height; its add button asks the host to
        // open the channel selection dialog.
        View mActionPanel = inflater.inflate(
                R.layout.epg_settings_action_panel, panelContainer, false);
        panelContainer.addView(mActionPanel, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        View epgButtonAdd = mActionPanel.findViewById(R.id.add_button);
        epgButtonAdd.setOnClickListener(new SettingsOptionsClickListener());

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // register the drop and remove listeners
        mDslv = (DragSortListView) getListView();
        // The adapter is built only when arguments were supplied; without them it stays null.
        mDslv.setDropListener(this.onDrop);
        mDslv.setRemoveListener(this.onRemove);

        // setting initial List
        Bundle args = getArguments();
        if (args != null) {
            ArrayList<CFChannelModel> initialChannels = args.getParcelableArrayList("initChannels");
            setListAdapter(initialChannels);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onChannelAddListener = (SettingsManagerInterface) activity;
        } catch (ClassCastException e) {
            // do nothing
        }
    }


    /**
     * Requires the adapter to exist, that is onActivityCreated found arguments.
     */
    public List<CFChannelModel> getChannels() {
        return adapter.getItems();
    }


    /**
     * Appends after the existing rows without checking for duplicates.
     */
    public void addChannels(List<CFChannelModel> channels) {
        adapter.addAllItems(channels);
        adapter.notifyDataSetChanged();
    }

    // === My Inners Classes and Methods ===========================================================

    private class ChannelsAdapter extends ArrayAdapter<CFChannelModel> {
        public ChannelsAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }


        /**
         * Adds the channels in order; a null list adds nothing but still notifies.
         */
        public void addAllItems(List<CFChannelModel> list) {
            if (list != null) {
                for (CFChannelModel ch : list) {
                    add(ch);
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CFChannelModel entry = getItem(position);
            final Context context = getContext();
            ViewHolder viewHolder;
            // Views are looked up only for a newly inflated row; recycled rows reuse the holder
            // kept in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(getItemLayout(), parent, false);

                viewHolder = new ViewHolder();
                viewHolder.channelIcon = (ImageView) convertView.findViewById(R.id.channelIcon);
                viewHolder.channelName = (TextView) convertView.findViewById(R.id.channelName);
                viewHolder.liveStreamBadge = (LiveStreamBadge) convertView.findViewById(R.id.livetv_badge);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.channelName.setText(entry.getData().getName());

            // The loader is fetched on the first bind and kept in the fragment's field.
            if (imageLoader == null) {
                imageLoader = ImageLoader.getInstance();
            }

            imageLoader.displayImage(entry.getData().getImage_medium(), viewHolder.channelIcon);

            viewHolder.liveStreamBadge.setData(entry.getData());

            return convertView;
        }

        /**
         * Copies the adapter contents into a new list in display order, so callers can keep it
         * while the adapter changes.
         */
        public List<CFChannelModel> getItems() {
            List<CFChannelModel> items = new ArrayList<CFChannelModel>();
            for (int i = 0; i < getCount(); i++) {
                items.add(getItem(i));
            }
            return items;
        }

        private class ViewHolder {
            ImageView channelIcon;
            TextView channelName;
            LiveStreamBadge liveStreamBadge;
        }
    }


    private class SettingsOptionsClickListener implements View.OnClickListener {
        public SettingsOptionsClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Only the add button is handled; other views are ignored.
            if (v.getId() == R.id.add_button) {
                onChannelAddListener.openNewChannelSelectionDialog();
            }
        }
    }
}
