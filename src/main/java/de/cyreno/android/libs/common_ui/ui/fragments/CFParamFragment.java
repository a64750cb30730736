/*
 * Base fragment that keeps a params Bundle across recreation: onCreate gets it through
 * CFBundleHelper from the saved state and this fragment, and onSaveInstanceState writes it back
 * under the "params" key.
 */
package de.cyreno.android.libs.common_ui.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;

public abstract class CFParamFragment extends Fragment {

    protected Bundle params;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Without params nothing is saved.
        if (params != null) {
            outState.putBundle("params", params);
        }
        super.onSaveInstanceState(outState);
    }
}
