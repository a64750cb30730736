/*
 * Fills in the base navigation hooks for every screen: one inflated menu, an up arrow where an
 * action bar exists, and handling of only the notifications item.
 */
package de.quaneza.ui.helper;

import android.app.Application;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.cyreno.android.libs.common_ui.ui.CFIntentHelper;
import de.cyreno.android.libs.common_ui.ui.bl.CFAbstractNavigationHelper;
import de.quaneza.R;
import de.quaneza.ui.activities.VSNotificationsActivity;

/**
 * The options menu every screen shares: it opens the notification settings.
 */
public class VSNavigationHelper extends CFAbstractNavigationHelper {

    public VSNavigationHelper(Application application, CFIntentHelper iHelper) {
        super(application, iHelper);
    }

    @Override
    public boolean onCreateOptionsMenu(ActionBarActivity baseActionBarActivity, Menu menu, MenuInflater menuInflater, boolean isService) {
        menuInflater.inflate(R.menu.vs_navigation_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(ActionBarActivity baseActionBarActivity, Menu menu, boolean isService) {
        // The menu needs no change before showing; true keeps it visible.
        return true;
    }

    @Override
    public boolean onPrepareActionBar(ActionBarActivity baseActionBarActivity) {
        // A screen without a support action bar is left unchanged.
        if (baseActionBarActivity.getSupportActionBar() != null) {
            baseActionBarActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(ActionBarActivity baseActionBarActivity, MenuItem menuItem, boolean isService) {
        if (menuItem.getItemId() == R.id.menu_notifications) {
            baseActionBarActivity.startActivity(VSNotificationsActivity.getStartIntent(baseActionBarActivity));
            return true;
        }
        // False leaves every other item, such as home, to the activity's own handling.
        return false;
    }
}
