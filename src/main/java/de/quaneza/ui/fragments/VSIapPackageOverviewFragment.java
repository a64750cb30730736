/*
 * Adapts the shared in-app purchase package screen to be a page of a tab controller. The tab page
 * methods forward to the fragment's own data delegate and options-menu callbacks, so the
 * controller can trigger loading and build the menu from outside, while onResume also asks the
 * delegate to load when needed.
 */
package de.quaneza.ui.fragments;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.ui.fragments.CFTabControllerFragment;
import de.cyreno.android.libs.common_ui.ui.fragments.IapPackageOverviewFragment;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragmentDelegate;
import de.quaneza.R;

import org.jdeferred.Promise;

public class VSIapPackageOverviewFragment extends IapPackageOverviewFragment implements CFTabControllerFragment.CFTabContentPage {

	/**
	 * Use this factory method to create a new instance of
	 * this fragment.
	 *
	 * @return A new instance of this fragment.
	 */
	public static VSIapPackageOverviewFragment newInstance() {
        return new VSIapPackageOverviewFragment();
	}

    @Override
    protected DataFragmentDelegate createDataFragmentDelegate() {
        // Uses the plain DataFragmentDelegate, so loading only starts when triggered from this
        // class or the tab controller.
        return new DataFragmentDelegate(this);
    }

    @Override
    public Promise<?, Exception, ?> doTriggerDataLoad() {
        return this.dataFragmentDelegate.triggerDataLoad();
    }

    @Override
    public void doTriggerDataLoadIfNecessarry() {
        dataFragmentDelegate.triggerDataLoadIfNecessary();
    }

    @Override
    public void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Forwards to the fragment's own menu callbacks, so the menu the superclass defines is
        // used when the controller builds the menu.
        onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean handleOptionsItemSelection(MenuItem item) {
        // Returning false leaves every menu item for other handlers.
        return false;
    }

    @Override
    public void onPageSelected() {
        CFTrackingHub.logPageView(getActivity(), R.array.show_upgrades_page, null);
    }

    @Override
    public void onPageDeselected() {

    }

    @Override
    public void doPrepareOptionsMenu(Menu menu) {
        onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The delegate decides whether a load is needed on each resume.
        dataFragmentDelegate.triggerDataLoadIfNecessary();
    }
}
