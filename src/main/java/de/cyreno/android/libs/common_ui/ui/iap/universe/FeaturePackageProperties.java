/*
 * Holds the mutable fields shared by a feature package and its builder. Defaults are empty
 * strings, empty lists and visible in overview, so create can copy them one by one.
 */
package de.cyreno.android.libs.common_ui.ui.iap.universe;

import de.cyreno.android.libs.clientbackend.iab.shiny.DurationAwareInAppPurchase;

import java.util.ArrayList;
import java.util.List;

class FeaturePackageProperties {

	List<DurationAwareInAppPurchase> inAppPurchases = new ArrayList<DurationAwareInAppPurchase>();

	String title = "";
	String description = "";

	List<IapFeature> features = new ArrayList<IapFeature>();
	List<IapFeature> additionalFeatures = new ArrayList<IapFeature>();
	String additionalFeaturesTitle = "";

	String adviceText = "";
	String categoryId = "";

	boolean visibleInOverview = true;

}
