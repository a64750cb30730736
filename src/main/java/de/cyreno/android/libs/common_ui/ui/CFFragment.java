/*
 * Base fragment that, on attach, caches the host app's CFMainApplication and its intent helper for
 * subclasses, and reports a Flurry page view on creation unless the debug resource flag is set.
 */
package de.cyreno.android.libs.common_ui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.flurry.android.FlurryAgent;

import de.cyreno.android.libs.common_ui.R;

public class CFFragment extends Fragment {
    protected CFMainApplication cfApplication;
    protected CFIntentHelper cfIntentHelper;

    public CFFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!getResources().getBoolean(R.bool.debug)) {
            FlurryAgent.onPageView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("some", "string");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // get custom application
        cfApplication = (CFMainApplication) getActivity().getApplication();

        // getActivity is set once super.onAttach returns; the Application must extend
        // CFMainApplication, or the cast throws.
        cfIntentHelper = cfApplication.getIntentHelper();
    }

}
