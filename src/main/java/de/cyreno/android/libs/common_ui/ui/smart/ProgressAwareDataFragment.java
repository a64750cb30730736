/*
 * Shows or hides an optional view with ID loading_indicator around data loads. The delegate's
 * listener records each new promise, shows the indicator and hides it on a UI callback when the
 * load ends. onViewCreated sets the state of a new view from the recorded promise.
 */
package de.cyreno.android.libs.common_ui.ui.smart;

import android.os.Bundle;
import android.view.View;

import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIAlwaysCallback;
import de.cyreno.android.libs.common_ui.R;

import org.jdeferred.Promise;

public abstract class ProgressAwareDataFragment extends DataFragment {
	private View loadingIndicator;
	private Promise currentDataLoadPromise;

	public ProgressAwareDataFragment() {
		dataFragmentDelegate.setDataEventListener(new DataFragmentDelegate.DataEventListener() {
			@Override
			public void onTriggerDataLoad(Promise dataLoadPromise) {
				currentDataLoadPromise = dataLoadPromise;
				if (loadingIndicator != null) {
					loadingIndicator.setVisibility(View.VISIBLE);
				}
				dataLoadPromise.always(new UIAlwaysCallback() {
					@Override
					protected void always(Promise.State state, Object doneResponse, Object rejectResponse) {
						if (loadingIndicator != null) {
							loadingIndicator.setVisibility(View.GONE);
						}
					}
				});
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadingIndicator = view.findViewById(R.id.loading_indicator);
		if (loadingIndicator != null) {
			// The indicator is visible when no load has been recorded yet or the recorded load is
			// pending. Only a finished load hides it.
			loadingIndicator.setVisibility(currentDataLoadPromise != null &&
					!currentDataLoadPromise.isPending() ? View.GONE : View.VISIBLE);
		}
	}
}
