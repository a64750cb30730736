/*
 * Base screen for comment details: subclasses supply the fragment, its container, its tag and the
 * action bar title, while this class hosts the fragment and handles up navigation. onCreate loads
 * the parameter bundle, which is handed to the fragment and saved again in onSaveInstanceState.
 * Every onResume resolves the related show from those parameters. Once that show is known, the
 * home button uses it to return to the show screen; before it arrives, home just finishes.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.RequirementsResolver;
import de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.requirements.CommentRequirement;

import org.jdeferred.multiple.MultipleResults;

public abstract class AbstractCommentDetailsActivity extends CFActivity {

    protected Bundle arguments;
    protected CFShowModel show;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same bundle feeds the fragment, the requirement resolver and the saved state, so it
        // must be set before any of them runs.
        arguments = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this, true);

        if (savedInstanceState == null) {
            Fragment fragment = getFragment();
            fragment.setArguments(arguments);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(getFragmentContainerId(), fragment, getFragmentTag());
            ft.commit();
        }

        initActionBar();
    }

    @Override
    public void onResume() {
        updateActionBar();
        super.onResume();


        final RequirementsResolver rr = new RequirementsResolver(arguments,
                new CommentRequirement(CommentRequirement.REQUIRE_RELATED.SHOW));

        rr.startResolving().done(new UIDoneCallback<MultipleResults>(this) {
            @Override
            public void done(final MultipleResults results) {
                // The show is the second entry of the resolved results; it stays null until this
                // callback runs, and the home handler checks for that.
                show = (CFShowModel)results.get(1).getResult();

            }
        });
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under params, so the savedInstanceState passed to getParamsFromSavedInstanceState
        // after recreation carries the same arguments.
        outState.putBundle("params", arguments);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                try {
                    ActivityInfo activity = getPackageManager().getActivityInfo(getComponentName(),
                            PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                    // An activity declared with override_home meta-data set to true goes to the
                    // app's start screen instead; if the component lookup fails, the exception is
                    // ignored and the normal path below runs.
                    if (activity.metaData != null && activity.metaData.getBoolean("override_home", false)) {
                        startActivity(cfApplication.getStartActivityIntent(this));
                        return true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }

                if(null == show) {
                    finish();
                } else {
                    // CLEAR_TOP returns to an existing show screen in the back stack and drops the
                    // screens above it, rather than stacking a new one; the show's parameters are
                    // attached to the intent.
                    final Intent intent = cfIntentHelper.getIntent(cfIntentHelper.getTV_SHOW_ACTIVITY(), this);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CFBundleHelper.addParamBundleToIntent(intent, show);
                    startActivity(intent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected abstract int getFragmentContainerId();
    protected abstract Fragment getFragment();
    protected abstract String getFragmentTag();
    protected abstract String getActionBarTitle();

    private void initActionBar() {
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getActionBarTitle());
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void updateActionBar() {
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getActionBarTitle());
        }
    }
}
