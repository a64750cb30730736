/*
 * Shows the detail fragment of one in-app purchase package. getStartIntent puts only the package
 * uid into a "params" bundle. onCreate reads the params through CFBundleHelper, looks the package
 * up by that uid in a new IapManager, installs the package's own detail fragment tagged with its
 * uid, and titles the action bar with the package name. The params are saved again on state save,
 * and results arriving in onActivityResult are forwarded to the same IapManager.
 */
package de.cyreno.android.libs.common_ui.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import de.cyreno.android.libs.clientbackend.iab.shiny.IAPPackage;
import de.cyreno.android.libs.clientbackend.iab.shiny.IapManager;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;

import java.util.HashMap;

public class DefaultIapDetailActivity extends CFActivity {

    private IAPPackage iapPackage;
    private IapManager iapManager;
    /**
     * Kept so that onSaveInstanceState can write the same params back for the next creation.
     */
    private Bundle params;

    public static Intent getStartIntent(IAPPackage iapPackage, Context context) {
        Intent i = new Intent(context, DefaultIapDetailActivity.class);
        Bundle b = new Bundle();
        // Only the uid travels in the intent; onCreate looks the package object up again by this
        // uid.
        b.putString("iap_package", iapPackage.getUid());
        i.putExtra("params", b);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);
        iapManager = new IapManager(this);
        iapPackage = iapManager.getPackageByUid(params.getString("iap_package"));
        Fragment f = iapPackage.getDetailFragment();
        f.setArguments(params);
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // This runs on every creation, including after a restore, so whatever fragment was
        // restored is replaced by a fresh one built with the same params.
        t.replace(android.R.id.content, f, iapPackage.getUid());
        t.commit();
        String title = iapPackage.getName();
        // Any exception from this block, including a null action bar, is swallowed, so the
        // fragment that is already committed still shows without a title.
        try {
            setTitle(title);
            ActionBar ab = getSupportActionBar();
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(title);
        } catch (Exception e) {/* Actionbar not available */}
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> args = new HashMap<>();
        args.put("package", iapPackage.getName());
        // A page view is logged on each resume, with the package name under the "package" key
        // passed along with the R.array resource.
        CFTrackingHub.logPageView(this, R.array.open_iap_detail_activity, args);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBundle("params", params);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The IapManager created in onCreate gets every activity result, together with this
        // activity.
        iapManager.onActivityResult(requestCode, resultCode, data, this);
    }

}
