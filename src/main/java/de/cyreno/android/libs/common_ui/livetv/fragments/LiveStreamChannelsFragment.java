/*
 * Base for live TV channel screens: it keeps the latest LiveStreamDataContainer from the event bus
 * and passes it to subclasses through two hooks. initView runs the first time data is available
 * for a freshly created view, either from the saved bundle on resume or from an event. updateView
 * runs on each later delivery, with a flag saying whether the data changed. The data is written to
 * the instance state and read back in onViewCreated.
 */
package de.cyreno.android.libs.common_ui.livetv.fragments;

import android.os.Bundle;
import android.view.View;

import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.shiny.helper.data.FeatureMatrixManager;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamDataContainer;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamEvents;
import de.cyreno.android.libs.common_ui.ui.fragments.CFParamFragment;

import java.util.ArrayList;

public abstract class LiveStreamChannelsFragment extends CFParamFragment {
    private static final String SIS_DATA = "data";

    private boolean dataLoaded;
    private boolean viewInitialized;
    private LiveStreamDataContainer data;

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new view starts uninitialized, so initView runs again for it even if data was held
        // before.
        data = null;
        dataLoaded = false;
        viewInitialized = false;
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SIS_DATA)) {
                data = savedInstanceState.getParcelable(SIS_DATA);
                dataLoaded = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dataLoaded) {
            // With restored data, an outdated feature matrix makes the fragment ask for a refresh
            // instead of initializing from the old data.
            if (FeatureMatrixManager.requiresUpdate(getActivity())) {
                LiveStreamEvents.EVENT_BUS.post(new LiveStreamEvents.RequestFeatureUpdateEvent());
            } else {
                if (!viewInitialized) {
                    initView();
                }
            }
        }
        // Sticky delivery may call onEventMainThread right here with the last posted container.
        LiveStreamEvents.EVENT_BUS.registerSticky(this);
    }

    public void onEventMainThread(final LiveStreamDataContainer data) {
        final boolean unchanged;
        synchronized (this) {
            // Example: the first delivery finds this.data null, stores the container and calls
            // initView. A later equal container keeps the old one and calls updateView(false). A
            // different container replaces it and calls updateView(true).
            unchanged = data.equals(this.data);
            if (this.data == null || !unchanged) {
                this.data = data;
                dataLoaded = true;
            }
        }
        if (!viewInitialized) {
            initView();
        } else {
            updateView(!unchanged);
        }
    }

    @Override
    public void onPause() {
        LiveStreamEvents.EVENT_BUS.unregister(this);
        super.onPause();
    }

    /**
     * Overrides must call super so the flag gets set; otherwise every delivery runs initView
     * again.
     */
    protected void initView() {
        viewInitialized = true;
    }

    protected void updateView(final boolean dataUpdated) {
        
    }

    /**
     * Synchronized to match the write in onEventMainThread; returns null until data has been
     * loaded.
     */
    protected synchronized LiveStreamDataContainer getData() {
        return data;
    }

    protected synchronized ArrayList<CFChannel> getChannelsData() {
        // With pro TV enabled, the full channel list is returned; otherwise only the free TV
        // channels are returned. data has to be loaded before this is called.
        return data.isProTvEnabled() ? data.getChannels() : data.getFreeTvChannels();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        if (data != null) {
            outState.putParcelable(SIS_DATA, data);
        }
        super.onSaveInstanceState(outState);
    }
}
