/*
 * Describes the unlimited-pushes purchase feature for the in-app purchase screen, supplying a
 * drawable icon and a localized description read through the application context.
 */
package de.quaneza.backend.iap.features;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.common_ui.ui.iap.universe.IapFeature;
import de.quaneza.R;

public class UnlimitedPushes implements IapFeature {

    @Override
    public int getFeatureIcon() {
        return R.drawable.unlimited;
    }

    @Override
    public String getFeatureDescription() {
        return CFApplication.getAppContext().getString(R.string.iap_feature_umlimited_pushes);
    }
}
