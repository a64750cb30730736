/*
 * Extends the delegate so that creation and each resume check the data: a load starts once the TTL
 * has passed, otherwise the view is filled from cached data.
 */
package de.cyreno.android.libs.common_ui.ui.smart;

public class AutoLoadingDataFragmentDelegate extends DataFragmentDelegate {

    public AutoLoadingDataFragmentDelegate(FragmentDataLoader dataFragment) {
        super(dataFragment);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        triggerDataLoadIfNecessary();
    }

    @Override
    public void onResume() {
        super.onResume();
        triggerDataLoadIfNecessary();
    }
}
