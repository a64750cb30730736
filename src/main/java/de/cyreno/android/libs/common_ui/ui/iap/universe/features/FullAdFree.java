/*
 * Supplies a plain feature entry with only an icon drawable and a description string, which is
 * looked up through the application context on every call.
 */
package de.cyreno.android.libs.common_ui.ui.iap.universe.features;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.iap.universe.IapFeature;

/**
 * Informs the user about the possibility to disable ads
 */
public class FullAdFree implements IapFeature {
	public int getFeatureIcon() {
		return R.drawable.noads_pro;
	}

	public String getFeatureDescription() {
		return CFApplication.getAppContext().getString(R.string.iap_feature_full_ad_free);
	}
}
