/*
 * Supplies the cross-app feature entry for the in-app purchase screens: an icon drawable, a
 * description and an info target, with the info type reported as EXTERNAL.
 */
package de.cyreno.android.libs.common_ui.ui.iap.universe.features;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.iap.universe.IapInfoFeature;

/**
 * Provides information about cross app content
 */
public class CrossAppPackage implements IapInfoFeature {
	public String getInfoTarget() {
		// The target is resource text, resolved through the application context on each call, not
		// an activity class name.
		return CFApplication.getAppContext().getString(R.string.iap_feature_cross_app_content_info);
	}

	public InfoType getInfoType() {
		return InfoType.EXTERNAL;
	}

	public int getFeatureIcon() {
		return R.drawable.allapps;
	}

	public String getFeatureDescription() {
		return CFApplication.getAppContext().getString(R.string.iap_feature_cross_app_content);
	}
}
