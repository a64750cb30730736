package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.os.Bundle;
import android.view.View;

import de.cyreno.android.libs.clientbackend.core.data.CFNewsTrivia;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFListFragment;
import de.cyreno.android.libs.common_ui.ui.ui.listadapter.NewsTriviaAdapter;

import java.util.ArrayList;

/**
 * Lists the trivia handed over under "params" → "data".
 */
public class NewsTriviaListFragment extends CFListFragment {

	private Bundle mInitBundle;
	private NewsTriviaAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The saved "params" bundle takes precedence over the arguments.
		mInitBundle = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);

		mAdapter = new NewsTriviaAdapter(getActivity(), R.layout.news_trivia_list_cell);
		ArrayList<CFNewsTrivia> data = mInitBundle.getParcelableArrayList("data");
		mAdapter.setData(data);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// all trivia are there at once, so the footer shows nothing
		setFooterState(FooterState.NOTHING);
		setListAdapter(mAdapter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBundle("params", mInitBundle);
		super.onSaveInstanceState(outState);
	}
}
