/*
 * Base for helpers that build and handle an ActionBarActivity's options menu and action bar for
 * it. Subclasses use the application and intent helper held here. The activity is passed in with
 * each callback instead of being stored, so one helper can serve several activities. The isService
 * flag is handed through to subclasses unchanged.
 */
package de.cyreno.android.libs.common_ui.ui.bl;

import android.app.Application;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.cyreno.android.libs.common_ui.ui.CFIntentHelper;

public abstract class CFAbstractNavigationHelper {

    protected Application mApp;

    protected CFIntentHelper mIntentHelper;

    /**
     * Static, so a single value is shared by every helper instance and subclass rather than held
     * per instance.
     */
    protected static boolean GO_BACK = false;

    public CFAbstractNavigationHelper(Application application, CFIntentHelper iHelper) {
        this.mApp = application;
        this.mIntentHelper = iHelper;
    }

    public abstract boolean onCreateOptionsMenu(ActionBarActivity baseActionBarActivity, Menu menu, MenuInflater menuInflater, boolean isService);

    public abstract boolean onPrepareOptionsMenu(ActionBarActivity baseActionBarActivity, Menu menu, boolean isService);

    public abstract boolean onPrepareActionBar(ActionBarActivity baseActionBarActivity);

    public abstract boolean onOptionsItemSelected(ActionBarActivity baseActionBarActivity, MenuItem menuItem, boolean isService);



}
