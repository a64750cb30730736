/*
 * Serves as a tab page that has no content. Its data load resolves at once, its options item
 * handler reports every item as unhandled, and all other tab callbacks do nothing.
 */
package de.quaneza.ui.fragments;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.common_ui.ui.fragments.CFTabControllerFragment;
import de.cyreno.android.libs.common_ui.ui.fragments.PlaceholderFragment;

import org.jdeferred.Promise;

public class DummyFragment extends PlaceholderFragment implements CFTabControllerFragment.CFTabContentPage {

    @Override
    public Promise<?, Exception, ?> doTriggerDataLoad() {
        // Returns a promise that is already resolved, so anything waiting on this page's load
        // continues straight away.
        return new SimpleDeferred().resolve().promise();
    }

    @Override
    public void doTriggerDataLoadIfNecessarry() {
    }

    @Override
    public void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean handleOptionsItemSelection(MenuItem item) {
        // false tells the caller that this page handled no menu item.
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
