package de.cyreno.android.libs.common_ui.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.flurry.android.FlurryAgent;

import de.cyreno.android.libs.common_ui.R;

/**
 * Base of the library's dialog fragments, the dialog counterpart of {@link CFFragment}.
 */
public class CFDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A page view is logged only when the debug resource is false.
        if (!getResources().getBoolean(R.bool.debug)) {
            FlurryAgent.onPageView();
        }
    }

}
