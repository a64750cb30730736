/*
 * Builds the Pro Universe package through IapFeaturePackage.Builder from this package's title,
 * description, category, advice and additional-features strings, together with the caller's
 * feature arrays and the inherited purchase list.
 */
package de.cyreno.android.libs.common_ui.ui.iap.universe.packages;

import android.content.Context;

import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.iap.universe.IapFeature;
import de.cyreno.android.libs.common_ui.ui.iap.universe.IapFeaturePackage;

/**
 * Creates the Pro Universe package
 */
public class ProUniversePackageFactory extends PackageFactory {
	@Override
	public IapFeaturePackage createPackage(Context context, IapFeature[] features, IapFeature[] additionalFeatures) {
		// getInAppPurchases reads the array from getPurchasesId; an empty array yields an empty
		// purchase array.
		return new IapFeaturePackage.Builder(context)
				.setTitle(R.string.iap_pro_universe_title)
				.setDescription(R.string.iap_pro_universe_description)
				.setCategoryId(R.string.iap_pro_universe_category)
				.setAdviceText(R.string.iap_pro_universe_advice)
				.setFeatures(features)
				.setAdditionalFeatures(R.string.iap_pro_universe_additional_features, additionalFeatures)
				.setInAppPurchases(getInAppPurchases(context))
				.create();
	}

	@Override
	public int getPurchasesId() {
		// Each id becomes one purchase: "x_3m" gets a duration of 3, and an id without that suffix
		// gets 1.
		return R.array.iap_pro_universe_purchases;
	}
}
