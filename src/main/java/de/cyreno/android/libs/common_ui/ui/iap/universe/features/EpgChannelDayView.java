/*
 * Supplies a plain feature entry with only an icon drawable and a description resolved on each
 * call; it has no info target or info type.
 */
package de.cyreno.android.libs.common_ui.ui.iap.universe.features;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.iap.universe.IapFeature;

public class EpgChannelDayView implements IapFeature {
	public int getFeatureIcon() {
		return R.drawable.channelunlocked;
	}

	public String getFeatureDescription() {
		return CFApplication.getAppContext().getString(R.string.iap_feature_channel_day_view);
	}
}
