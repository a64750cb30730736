package de.cyreno.android.libs.common_ui.ui.smart;

import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;
import org.jdeferred.multiple.OneReject;
import org.joda.time.DateTime;

/**
 * Keeps at most one tracked load at a time. It fills only while a view exists and state has not
 * been saved.
 */
public class DataFragmentDelegate {
	private final FragmentDataLoader dataFragment;
	private boolean isViewCreated;

	private DateTime lastDataRetrieval;
	private boolean didLoadData = false, didFillViewOnce = false, didSaveInstanceState = false;
	private Promise<?, Exception, ?> dataLoadPromise;
	private DataEventListener dataEventListener;

	public DataFragmentDelegate(FragmentDataLoader dataFragment) {
		this.dataFragment = dataFragment;
		// Epoch 0 makes the first TTL check expire, so the first trigger always loads.
		this.lastDataRetrieval = new DateTime(0);
	}

	public boolean isLoadingData() {
		// data loading promise pending?
		return dataLoadPromise != null && dataLoadPromise.isPending();
	}

	/** triggers a data load unless one is pending and returns the promise of the current data load */
	public Promise<?, Exception, ?> triggerDataLoad() {
		Promise<?, Exception, ?> promise = null;
		// Joins the pending load instead of starting a second one.
		if (isLoadingData()) {
			promise = dataLoadPromise;
		} else {
			// Cleared so onResume does not treat the previous result as current while the new load
			// runs.
			didLoadData = false;
			didFillViewOnce = false;
			promise = dataFragment.doLoadData();
			setDataLoadPromise(promise);
		}
		return promise;
	}

	private void setDataLoadPromise(final Promise<?, Exception, ?> promise) {
		dataLoadPromise = promise;
		// store the new promise and update the last data retrival timestamp
		dataLoadPromise
				.done(new UIDoneCallback() {
					@Override
					public void done(Object o) {
						// fill views here, since promise is non-blocking, unless a resume after the
						// load has already filled them or a newer load runs, whose own fill follows
						if (isViewCreated && !didSaveInstanceState && !didFillViewOnce && !isLoadingData()) {
							dataFragment.doFillView(true);
							didFillViewOnce = true;
						}
					}
				})
				.fail(new UIFailCallback() {
					@Override
					public void fail(Object o) {
						if (isViewCreated && !didSaveInstanceState) {
							if (o instanceof OneReject) {
								o = ((OneReject) o).getReject();
							}

							dataFragment.onDataFailedToLoad((Exception)o);
						}
					}
				})
				.always(new AlwaysCallback() {
					@Override
					public void onAlways(Promise.State state, Object resolved, Object rejected) {
						// clear the promise field once the data load has finished
						// a newer load has replaced this one and owns the state now
						if (dataLoadPromise != promise) {
							return;
						}
						if (state == Promise.State.RESOLVED) {
							lastDataRetrieval = DateTime.now();
							didLoadData = true;
						}
						// Cleared on both outcomes so the next trigger starts a fresh load.
						dataLoadPromise = null;
					}
				});

		// The listener gets the promise after this delegate's own callbacks are attached.
		if (dataEventListener != null) {
			dataEventListener.onTriggerDataLoad(promise);
		}
	}

	public synchronized void triggerDataLoadIfNecessary() {
		// check whether we need to re-fetch the data
		if (lastDataRetrieval.plus(dataFragment.getTTL()).isBeforeNow()) {
			if (!isLoadingData()) {
				triggerDataLoad();
			}
		} else if (isViewCreated && !didSaveInstanceState && !didFillViewOnce) {
			dataFragment.doFillView(false);
			// a pending load still fills its new data when done
			if (!isLoadingData()) didFillViewOnce = true;
		}
	}

	public void onCreate() {
		didSaveInstanceState = false;
		didFillViewOnce = false;
	}

	public void onResume() {
		didSaveInstanceState = false;
		// fill the views now if the data has already been loaded
		if (isViewCreated && (didLoadData ||
				(dataLoadPromise != null && dataLoadPromise.state() == Promise.State.RESOLVED))) {
			// isDataNew is true only for the first fill after onCreate.
			dataFragment.doFillView(!didFillViewOnce);
			didFillViewOnce = true;
		}
	}

	public void onViewCreated() {
		isViewCreated = true;
	}

	public void onDestroyView() {
		isViewCreated = false;
	}

	public void onSaveInstanceState() {
		didSaveInstanceState = true;
	}

	public void setDataEventListener(DataEventListener dataEventListener) {
		this.dataEventListener = dataEventListener;
	}

	public interface DataEventListener {
		public void onTriggerDataLoad(Promise dataLoadPromise);
	}
}
