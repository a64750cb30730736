/*
 * Builds the Pro TV package through IapFeaturePackage.Builder from this package's string resources
 * and the caller's feature arrays. Unlike the other two factories shown, it also passes a boolean
 * resource for overview visibility.
 */
package de.cyreno.android.libs.common_ui.ui.iap.universe.packages;

import android.content.Context;

import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.iap.universe.IapFeature;
import de.cyreno.android.libs.common_ui.ui.iap.universe.IapFeaturePackage;

/**
 * Creates the Pro TV package
 */
public class ProTVPackageFactory extends PackageFactory {
	@Override
	public IapFeaturePackage createPackage(Context context, IapFeature[] features, IapFeature[] additionalFeatures) {
		// The purchases come from the inherited getInAppPurchases, which reads the array named by
		// getPurchasesId, so that id must point to a string array resource.
		return new IapFeaturePackage.Builder(context)
				.setTitle(R.string.iap_pro_tv_title)
				.setDescription(R.string.iap_pro_tv_description)
				.setCategoryId(R.string.iap_pro_tv_category)
				.setAdviceText(R.string.iap_pro_tv_advice)
				.setFeatures(features)
				.setAdditionalFeatures(R.string.iap_pro_tv_additional_features, additionalFeatures)
				.setInAppPurchases(getInAppPurchases(context))
				.setVisibleInOverview(R.bool.iap_pro_tv_overview_visible)
				.create();
	}

	@Override
	public int getPurchasesId() {
		// An id ending in an underscore, digits and "m", for example "x_12m", gets a duration of
		// 12; any other id gets 1.
		return R.array.iap_pro_tv_purchases;
	}
}
