package de.cyreno.android.libs.common_ui.ui.iap.universe.features;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.iap.universe.IapFeature;

/**
 * Informs the user about the possibility to disable the app start ad
 */
public class NoAppStartAd implements IapFeature {
	public int getFeatureIcon() {
		return R.drawable.nostartad;
	}

	/**
	 * The string is looked up from the app context on every call and never cached.
	 */
	public String getFeatureDescription() {
		return CFApplication.getAppContext().getString(R.string.iap_feature_no_start_ad);
	}
}
