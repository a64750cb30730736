/*
 * Base list fragment for EPG screens. On create it reads the CFMainApplication and builds a
 * BroadcastsLoadingController bound to this fragment. It provides a click receiver that opens the
 * TV show activity for the clicked broadcast. It can also show or hide a loading overlay with a
 * message from any thread. Subclasses must assign loadingOverlay before either overlay method's
 * posted task runs.
 */
package de.cyreno.android.libs.common_ui.ui_epg.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFMainApplication;
import de.cyreno.android.libs.common_ui.ui_epg.controller.BroadcastsLoadingController;
import de.cyreno.android.libs.common_ui.ui_epg.controller.EpgBroadcastManager;

public abstract class AEpgListFragment extends ListFragment {

	protected View loadingOverlay;

	// App
	protected CFMainApplication mApp;

	// Controller
	protected BroadcastsLoadingController broadcastsLoadingController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// App
		mApp = (CFMainApplication) getActivity().getApplication();

		// Controller
		broadcastsLoadingController = new BroadcastsLoadingController(getActivity(), this);
	}

	/**
	 * Inner (non-static) class, so it uses the enclosing fragment's mApp and current activity when
	 * a click arrives.
	 */
	protected class MyBroadcastClickBroadcastReceiver extends EpgBroadcastManager.BroadcastClickBroadcastReceiver{

		@Override
		protected void onBroadcastClick(CFBroadcastModel broadcast) {
			Context context = getActivity();

			Intent intent = mApp.getIntentHelper().getIntent(mApp.getIntentHelper().getTV_SHOW_ACTIVITY(), context);
			CFBundleHelper.addParamBundleToIntent(intent, broadcast);
			context.startActivity(intent);
		}
	}
	public void showLoadingOverlay(final int msgResourceId) {

		// Posting to the main looper lets background loaders call this. The view work happens on
		// the UI thread, and loadingOverlay is read when the task runs, not when the call is made.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				TextView message = (TextView) loadingOverlay.findViewById(R.id.message);
				message.setText(msgResourceId);
				loadingOverlay.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideLoadingOverlay() {

		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {

				loadingOverlay.setVisibility(View.GONE);
			}
		});
	}
}
