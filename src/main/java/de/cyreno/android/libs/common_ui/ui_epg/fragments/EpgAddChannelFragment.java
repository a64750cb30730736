/*
 * Dialog that lists the channels passed to newInstance, sorted by name, in a DragSortListView with
 * checkable rows. The hooks run in this order: onAttach keeps the host as the selection listener,
 * onCreate reads the channel list, onCreateView builds the list with its drag controller, footer
 * and optional hint header, and onActivityCreated attaches the adapter. The close button collects
 * the checked rows, hands the matching channels to the host and dismisses the dialog. The footer
 * opens a web view on the support page.
 */
package de.cyreno.android.libs.common_ui.ui_epg.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.livetv.views.LiveStreamBadge;
import de.cyreno.android.libs.common_ui.ui.CFIntentHelper;
import de.cyreno.android.libs.common_ui.ui.CFMainApplication;
import de.cyreno.android.libs.common_ui.ui_epg.activities.EpgSettingsActivity;
import de.cyreno.android.libs.common_ui.ui_epg.interfaces.SettingsManagerInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EpgAddChannelFragment extends DialogFragment{

	// constants
    public static final String SUPPORT_NEW_CHANNELS_URL = "http://support.example/forums/163736-allgemein/suggestions/3411004-welche-tv-sender-w%C3%BCnschst-du-dir-noch-";

    // ListAdapter
    private ChannelsAdapter adapter;
    /**
     * Set in onCreateView, then used by onActivityCreated and the close-button handler.
     */
    private DragSortListView mDslv;

	// App
	public CFMainApplication mApp;

	/** params */
    private Bundle args;

    /** initial params */
    private ArrayList<CFChannelModel> initialChannels;

    /**
     * Stays null unless the host activity implements SettingsManagerInterface.
     */
    private SettingsManagerInterface onChannelAddListener;

    /**
     * Create a new instance of EpgAddChannelFragment
     */
    public static EpgAddChannelFragment newInstance(ArrayList<CFChannelModel> initialChannels) {
        
    	EpgAddChannelFragment f = new EpgAddChannelFragment();

        Bundle args = new Bundle();
        // onCreate reads this key from the bundle that CFBundleHelper returns.
        args.putParcelableArrayList("initChannels", initialChannels);
        f.setArguments(args);
        return f;
    }

    protected int getLayout() {
    	
    	return R.layout.epg_channel_add_fragment;
    }
    
    protected int getItemLayout() {
    	return R.layout.epg_channel_add_item;
    }
    
    public void setListAdapter(ListView view, List<CFChannelModel> list) {
        
    	// Sorts the passed list in place and ignores case. For example, "arte", "Bayern" and "ZDF"
    	// keep that order, although a case-sensitive compare would put "arte" last.
    	Collections.sort(list, new Comparator<CFChannelModel>() {
    		
    	    @Override
    	    public int compare(CFChannelModel lhs, CFChannelModel rhs) {
    	        return lhs.getData().getName().toLowerCase().compareTo(rhs.getData().getName().toLowerCase());
    	    }
    	});
    	
    	// A new adapter replaces any earlier one on each call.
    	adapter = new ChannelsAdapter(getActivity());
    	adapter.addAllItems(list);
    	view.setAdapter(adapter);
    }
    
    /**
     * Builds the drag-sort controller for the given list, configured
     * from the fields below.
     * @param dslv the list the controller is built for
     */
	public DragSortController buildController(DragSortListView dslv) {
        
		// The fields below are read when this runs, so changes must be made before onCreateView.
		// Their defaults turn removal and sorting off and start a drag on touch-down.
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setClickRemoveId(R.id.click_remove);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
    }
    
	public int dragStartMode = DragSortController.ON_DOWN;
    public boolean removeEnabled = false;
    public int removeMode = 0;
    public boolean sortEnabled = false;
    /**
     * Applied to the list itself in onCreateView, not to the controller.
     */
    public boolean dragEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Must come before the dialog is created. DialogFragment ignores style changes made after
        // that.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CyrenoDialogNoTitleStyle);
    	
        super.onCreate(savedInstanceState);
        
        // App
		mApp = (CFMainApplication) getActivity().getApplication();
        
        // Load args
        args = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);
        
        // Load initial channels
        initialChannels = args.getParcelableArrayList("initChannels");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate layout
    	View view = inflater.inflate(getLayout(), container, false);
    	mDslv = (DragSortListView) view.findViewById(android.R.id.list);
    	
    	DragSortController mController = buildController(mDslv);
		// The same controller draws the floating drag view and handles the list's touches.
		mDslv.setFloatViewManager(mController);
		mDslv.setOnTouchListener(mController);
		mDslv.setDragEnabled(dragEnabled);
    	
        View footer = inflater.inflate(R.layout.epg_add_channel_footer, container, false);
        // Handle "Support new Channel" click
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle params = new Bundle();
                params.putString("url", SUPPORT_NEW_CHANNELS_URL);
                params.putBoolean("showControls", true);

				CFIntentHelper cfIntentHelper = mApp.getIntentHelper();
				Intent intent = cfIntentHelper.getIntent(cfIntentHelper.getCYRENO_WEB_VIEW_ACTIVITY(), getActivity());
				intent.putExtra("params", params);
				startActivity(intent);
            }
        });
    	mDslv.addFooterView(footer);

        // A hint header is shown only when no channels were passed in.
        if (initialChannels.isEmpty()) {
            View header = inflater.inflate(R.layout.epg_all_channels_added_hint, mDslv, false);
            mDslv.addHeaderView(header);
        }

        /* listen for click on the close button and return the selected channels */
        View epgButtonCloseDialog = view.findViewById(R.id.close_button);
        epgButtonCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// build list of new selected channels
            	List<CFChannelModel> channels = new ArrayList<CFChannelModel>();
            	
            	List<Integer> selectedChannelIds = new ArrayList<Integer>();
            	// Walks from the last position to the first and records checked positions. For
            	// example, if rows 0 and 2 are checked, the result is [2, 0]. Order does not
            	// matter, because the positions are only tested with contains below.
            	for (int i = mDslv.getCount() - 1; i >= 0; i--) {
                    if (mDslv.isItemChecked(i)) {
                    	selectedChannelIds.add(i);
                    }
                }
        		// With nothing checked, hasChanged stays untouched and the listener still receives
        		// an empty list.
        		if (selectedChannelIds.size() > 0) {

            		((EpgSettingsActivity) getActivity()).hasChanged = true;
            		// getInputAdapter returns the adapter passed to setAdapter. Checked positions
            		// are matched to its items by the same index, and the result keeps the
            		// adapter's sorted order.
            		List<CFChannelModel> allList = ((ChannelsAdapter) mDslv.getInputAdapter()).getItems();
            		for (int i = 0; i < allList.size(); i++) {
            			if (selectedChannelIds.contains(i)) {
            				channels.add(allList.get(i));
            			}
            		}
            	}

            	// return new chosen channels
        		onChannelAddListener.onNewChannelSelected(channels);
        		
        		// close fragment
                dismiss();
            }
        });
    	    
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

    	super.onActivityCreated(savedInstanceState);

    	Bundle arguments = getArguments();
        // The adapter is attached only when arguments exist. initialChannels was read from them in
        // onCreate.
        if (arguments != null) {
    	
        	setListAdapter(mDslv, initialChannels);
        }
    }

    @Override
    public void onAttach(Activity activity) {

    	super.onAttach(activity);

		// If the host does not implement the interface, the ClassCastException is swallowed and
		// the listener is left unset.
		try {
            onChannelAddListener = (SettingsManagerInterface) activity;
        } catch (final ClassCastException e) {
        }
    }

	public ChannelsAdapter getAdapter() {
		return adapter;
	}
    
    /**
     * ListAdapter fuer die Auswahl der EPG-Sender
     *
     */
    private class ChannelsAdapter extends ArrayAdapter<CFChannelModel> {

        public ChannelsAdapter(final Context context) {
            // Resource 0 is passed because getView inflates getItemLayout itself, so ArrayAdapter
            // never builds a row of its own.
            super(context, 0);
        }
        
        /**
         * A null list adds nothing, but observers are still notified.
         */
        public void addAllItems(List<CFChannelModel> list){
        	
            if (list != null){
                for (final CFChannelModel object : list) {
                    add(object);
                }
            }
            
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
            final CFChannelModel entry = getItem(position);
            final ViewHolder viewHolder;
            // Recycled rows reuse their ViewHolder. The text and badge are reset on every call, so
            // no stale channel data stays on screen.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(getItemLayout(), parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textView = (CheckedTextView) convertView.findViewById(R.id.text);
                viewHolder.liveStreamBadge = (LiveStreamBadge) convertView.findViewById(R.id.livetv_badge);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.textView.setText(entry.getData().getName());
            viewHolder.liveStreamBadge.setData(entry.getData());

            return convertView;
        }

        private class ViewHolder {
            CheckedTextView textView;
            LiveStreamBadge liveStreamBadge;
        }
		
		/**
		 * Returns a fresh list in adapter order. Changing it does not affect the adapter.
		 */
		public List<CFChannelModel> getItems() {
		
			List<CFChannelModel> ret = new ArrayList<CFChannelModel>();
			for (int i = 0; i < getCount(); i++) {
				ret.add(getItem(i));
			}
			return ret;
		}
    }

    @Override
    public void onResume() {

        super.onResume();

		// Tracking
        CFTrackingHub.logPageView(getActivity(), R.array.open_epg_channel_adding, null);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {

    	// Save params
    	outState.putBundle("params", args);

		super.onSaveInstanceState(outState);
    }

}
