/*
 * Loads the current install and passes it to a FriendInvitationOverviewView built in code.
 * doLoadData wraps InvitationManager's getCurrentInstall in a SimpleDeferred that resolves only
 * after install is stored, and failures are forwarded to the same deferred. doFillView hands the
 * stored install to the view, and failures are only logged.
 */
package de.cyreno.android.libs.common_ui.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.shiny.data.CFInstall;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.tracking.InvitationManager;
import de.cyreno.android.libs.common_ui.ui.smart.AutoLoadingDataFragmentDelegate;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragment;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragmentDelegate;
import de.cyreno.android.libs.common_ui.ui.views.FriendInvitationOverviewView;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

public class FriendInvitationOverviewFragment extends DataFragment {

    private CFInstall install;
    /**
     * Created in onCreateView without a layout resource; doFillView writes to it.
     */
    private FriendInvitationOverviewView view;

    @Override
    protected DataFragmentDelegate createDataFragmentDelegate() {
        return new AutoLoadingDataFragmentDelegate(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new FriendInvitationOverviewView(getActivity());
        return view;
    }

    @Override
    public Promise<?, Exception, ?> doLoadData() {

        // A separate deferred lets the promise given to the delegate resolve only after install
        // has been assigned, while FailDelegation forwards rejections to it.
        final SimpleDeferred dfd = new SimpleDeferred();
        InvitationManager.getInstance(CFApplication.getAppContext()).getCurrentInstall().done(new DoneCallback<CFInstall>() {
            @Override
            public void onDone(CFInstall result) {
                install = result;
                dfd.resolve();
            }
        }).fail(new FailDelegation<>(dfd));

        return dfd.promise();
    }

    @Override
    public void doFillView(boolean didLoadData) {
        if (didLoadData) {
            // The view is updated only after a successful load.
            view.setInstall(install);
        }
    }

    @Override
    public void onDataFailedToLoad(Exception e) {
        // Logs at debug level under the "tracking" tag; the view is left without an install.
        Log.d("tracking", "Error loading install data");
        Log.d("tracking", Log.getStackTraceString(e));
    }

    @Override
    public long getTTL() {
        // In milliseconds: 5 × 60 × 1000 = 300000.
        return 5 * 60 * 1000;    // Cache for 5 minutes
    }
}
