/*
 * Keeps a params bundle for subclasses across recreation. onCreate fills it through CFBundleHelper
 * from the saved state and this activity, and onSaveInstanceState writes it back under the
 * "params" key.
 */
package de.cyreno.android.libs.common_ui.ui.activities;

import android.os.Bundle;

import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.common_ui.ui.CFActivity;

public abstract class CFParamActivity extends CFActivity {

    protected Bundle params;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so a subclass that calls super first can already read
        // params in its own onCreate.
        params = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (params != null) outState.putBundle("params", params);
        super.onSaveInstanceState(outState);
    }
}
