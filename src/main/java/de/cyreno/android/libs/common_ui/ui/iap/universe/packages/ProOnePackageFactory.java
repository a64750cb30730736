/*
 * Builds the Pro One package by filling an IapFeaturePackage.Builder with this package's title,
 * description, category, advice and additional-features resources, together with the caller's
 * feature arrays, then adding purchases from the inherited getInAppPurchases.
 */
package de.cyreno.android.libs.common_ui.ui.iap.universe.packages;

import android.content.Context;

import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.iap.universe.IapFeature;
import de.cyreno.android.libs.common_ui.ui.iap.universe.IapFeaturePackage;

/**
 * Creates the Pro One package
 */
public class ProOnePackageFactory extends PackageFactory {
	@Override
	public IapFeaturePackage createPackage(Context context, IapFeature[] features, IapFeature[] additionalFeatures) {
		// The two-argument createPackage reaches this method with an empty additional-features
		// array.
		return new IapFeaturePackage.Builder(context)
				.setTitle(R.string.iap_pro_one_title)
				.setDescription(R.string.iap_pro_one_description)
				.setCategoryId(R.string.iap_pro_one_category)
				.setAdviceText(R.string.iap_pro_one_advice)
				.setFeatures(features)
				.setAdditionalFeatures(R.string.iap_pro_one_additional_features, additionalFeatures)
				.setInAppPurchases(getInAppPurchases(context))
				.create();
	}

	@Override
	public int getPurchasesId() {
		// Every id in this array becomes a purchase: an id such as "x_6m" gets a duration of 6,
		// and any other id gets 1.
		return R.array.iap_pro_one_purchases;
	}
}
