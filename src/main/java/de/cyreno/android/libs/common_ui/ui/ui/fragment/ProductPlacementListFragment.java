/*
 * Shows a list of paid-content entries taken from a "params" bundle. Tapping a row expands its
 * link area and flips its toggle label, and rows can ask this fragment to open a web view.
 * onCreate builds and fills the adapter, onCreateView wires the click handling, and onViewCreated
 * attaches the adapter once the list exists. The same params bundle is written back on save, so a
 * recreated fragment restores from it instead of from its arguments.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.core.data.CFPaidContent;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFFragment;
import de.cyreno.android.libs.common_ui.ui.ui.ExpandAnimation;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.OpenWebViewInterface;
import de.cyreno.android.libs.common_ui.ui.ui.listadapter.ProductPlacementAdapter;

import java.util.ArrayList;

public class ProductPlacementListFragment extends CFFragment implements OpenWebViewInterface {

	private Bundle mInitBundle;
	private ProductPlacementAdapter mAdapter;
	private ListView listview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state wins over the arguments, and onSaveInstanceState stores the bundle under the
		// same "params" key, so both paths read the same "data" list.
		if (savedInstanceState != null) {
			mInitBundle = savedInstanceState.getBundle("params");
		} else {
			mInitBundle = getArguments().getBundle("params");
		}

		// Passing this lets adapter rows call back into openWebView.
		mAdapter = new ProductPlacementAdapter(getActivity(), this);

		ArrayList<CFPaidContent> data = mInitBundle.getParcelableArrayList("data");
		mAdapter.setData(data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.product_placement_list, container, false);

		listview = (ListView) v.findViewById(R.id.product_list);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				ViewGroup linkContainer = (ViewGroup) view.findViewById(R.id.link_container);
				// Each tap starts a new ExpandAnimation on the tapped row's own link container,
				// and the label flip below follows the same tap so the two stay in step.
				ExpandAnimation expandAni = new ExpandAnimation(linkContainer, 250);
				linkContainer.startAnimation(expandAni);

				TextView moreBtn = (TextView) view.findViewById(R.id.moreBtn);
				// Any label other than the "on" string, including the initial one, switches to
				// "on", so repeated taps alternate between the two labels.
				if (moreBtn.getText().equals(getString(R.string.show_details_toggle_btn_label_on))) {
					moreBtn.setText(getString(R.string.show_details_toggle_btn_label_off));
				} else {
					moreBtn.setText(getString(R.string.show_details_toggle_btn_label_on));
				}
			}
		});
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// listview is only assigned in onCreateView, so the adapter is attached here, after the
		// view exists.
		this.listview.setAdapter(mAdapter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putBundle("params", mInitBundle);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void openWebView(Bundle args){
		// Forwards the row's args under "params" to the web view activity resolved by
		// cfIntentHelper.
		Intent webViewIntent = cfIntentHelper.getIntent(cfIntentHelper.getCYRENO_WEB_VIEW_ACTIVITY(), getActivity());
		webViewIntent.putExtra("params", args);
		startActivity(webViewIntent);
	}
}
