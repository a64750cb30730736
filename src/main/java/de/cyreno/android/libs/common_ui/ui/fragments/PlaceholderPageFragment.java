/*
 * A tab page that meets the CFTabContentPage contract with no behavior of its own: it has nothing
 * to load, no menu and no page selection handling.
 */
package de.cyreno.android.libs.common_ui.ui.fragments;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;

import org.jdeferred.Promise;

public class PlaceholderPageFragment extends PlaceholderFragment implements CFTabControllerFragment.CFTabContentPage {

    @Override
    public Promise<?, Exception, ?> doTriggerDataLoad() {
        // Returns an already resolved deferred, so anything waiting on the load continues at once.
        return new SimpleDeferred().resolve();
    }

    @Override
    public void doTriggerDataLoadIfNecessarry() {
    }

    @Override
    public void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean handleOptionsItemSelection(MenuItem item) {
        // Returning false tells the caller that this page did not handle the item.
        return false;
    }

    @Override
    public void onPageSelected() {
    }

    @Override
    public void onPageDeselected() {
    }

    @Override
    public void doPrepareOptionsMenu(Menu menu) {
    }
}
