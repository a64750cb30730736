/*
 * Supplies a feature entry whose info target is an activity inside this library rather than
 * resource text, with the info type reported as INTERNAL.
 */
package de.cyreno.android.libs.common_ui.ui.iap.universe.features;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.activities.IAPProTvInfoActivity;
import de.cyreno.android.libs.common_ui.ui.iap.universe.IapInfoFeature;

/**
 * Informs the user about the higher quality
 */
public class HigherQuality implements IapInfoFeature {
	public String getInfoTarget() {
		// The fully qualified class name of the info activity, matching the INTERNAL type;
		// MoreChannels returns this same name.
		return IAPProTvInfoActivity.class.getName();
	}

	public InfoType getInfoType() {
		return InfoType.INTERNAL;
	}

	public int getFeatureIcon() {
		return R.drawable.higherquality;
	}

	public String getFeatureDescription() {
		return CFApplication.getAppContext().getString(R.string.iap_feature_protv_higher_quality);
	}
}
