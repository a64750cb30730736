/*
 * Describes a purchasable feature package through the IAPPackage interface and is assembled with
 * its nested Builder. The package supplies its own overview and detail fragments, identified by a
 * uid built from the class name and title. It also maps store products back to its configured
 * purchases. Builder setters either take values directly or resolve string and boolean resources
 * through the builder's context at call time, and create copies the fields into a new package.
 */
package de.cyreno.android.libs.common_ui.ui.iap.universe;

import android.content.Context;
import android.support.annotation.BoolRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.util.Pair;

import de.cyreno.android.libs.clientbackend.iab.shiny.DurationAwareInAppPurchase;
import de.cyreno.android.libs.clientbackend.iab.shiny.IAPPackage;
import de.cyreno.android.libs.clientbackend.iab.shiny.InAppPurchase;
import de.cyreno.android.libs.clientbackend.iab.shiny.data.IapProduct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IapFeaturePackage extends FeaturePackageProperties implements IAPPackage {

	@Override
	public List<InAppPurchase> getInAppPurchases() {
	  // Copies into a new list to present the purchases as the wider InAppPurchase type; changes
	  // to the result do not reach the package.
	  return new ArrayList<InAppPurchase>(this.inAppPurchases);
	}

	@Override
	public Fragment getOverviewFragment() {
	  return DefaultFeaturePackageOverviewFragment.newInstance(getUid());
	}

	@Override
	public Fragment getDetailFragment() {
	  return DefaultFeaturePackageDetailFragment.newInstance(getUid());
	}

	@Override
	public String getUid() {
	  // Simple class name plus title: a title of "Pro" gives "IapFeaturePackagePro", so two
	  // packages of this class with equal titles share a uid.
	  return this.getClass().getSimpleName() + this.title;
	}

	@Override
	public String getName() {
	  return this.title;
	}

	@Override
	public String getCategoryId() {
		return this.categoryId;
	}

	@Override
	public boolean isVisibleInOverview() {
	  return this.visibleInOverview;
	}

	public String getDescription() {
	  return this.description;
	}

	public List<IapFeature> getFeatures() {
	  return this.features;
	}

	public List<IapFeature> getAdditionalFeatures() {
	  return this.additionalFeatures;
	}

	public String getAdditionalFeaturesTitle() {
	  return this.additionalFeaturesTitle;
	}

	/**
	 * Pairs each product with the first configured purchase whose store id equals its product id.
	 * Products with no match are dropped, and the result keeps the order of the given products.
	 */
	public List<Pair<IapProduct, DurationAwareInAppPurchase>> mapProducts(List<IapProduct> products) {
	  List<Pair<IapProduct, DurationAwareInAppPurchase>> mappedProducts = new ArrayList<Pair<IapProduct, DurationAwareInAppPurchase>>();

	  for (IapProduct product : products) {
		final String id = product.getProductId();

		for (DurationAwareInAppPurchase purchase : this.inAppPurchases) {
		  if (purchase.getPlayStoreId().equals(id)) {
			mappedProducts.add(new Pair<IapProduct, DurationAwareInAppPurchase>(product, purchase));
			// Stops at the first match, so a duplicate store id in inAppPurchases never yields a
			// second pair for one product.
			break;
		  }
		}
	  }

	  return mappedProducts;
	}

	public String getAdvice() {
		return this.adviceText;
	}

	/**
	 * Extends the same properties as the package, so it starts from the same defaults for any
	 * setter never called.
	 */
	public static class Builder extends FeaturePackageProperties {

		private final Context context;

		public Builder(Context context) {
		  this.context = context;
		}

		public Builder setInAppPurchases(DurationAwareInAppPurchase... inAppPurchases) {
		  // Arrays.asList gives a fixed-size list backed by the varargs array, and create passes
		  // this same list to the package.
		  this.inAppPurchases = Arrays.asList(inAppPurchases);
		  return this;
		}

		public Builder setFeatures(IapFeature... features) {
		  this.features = Arrays.asList(features);
		  return this;
		}

		public Builder setAdditionalFeatures(String title, IapFeature... features) {
		  this.additionalFeatures = Arrays.asList(features);
		  this.additionalFeaturesTitle = title;
		  return this;
		}

		public Builder setAdditionalFeatures(@StringRes int resId, IapFeature... features) {
		  return this.setAdditionalFeatures(this.context.getString(resId), features);
		}

		public Builder setTitle(String title) {
		  this.title = title;
		  return this;
		}

		public Builder setTitle(@StringRes int resId) {
		  return this.setTitle(this.context.getString(resId));
		}

		public Builder setDescription(String description) {
		  this.description = description;
		  return this;
		}

		public Builder setDescription(@StringRes int resId) {
		  return this.setDescription(this.context.getString(resId));
		}

		public Builder setAdviceText(@StringRes int resId) {
			return this.setAdviceText(this.context.getString(resId));
		}

		public Builder setAdviceText(String advice) {
			this.adviceText = advice;
			return this;
		}

		public Builder setCategoryId(@StringRes int resId) {
			return this.setCategoryId(this.context.getString(resId));
		}

		public Builder setCategoryId(String categoryId) {
		  this.categoryId = categoryId;
		  return this;
		}

		public Builder setVisibleInOverview(@BoolRes int resId) {
		  return this.setVisibleInOverview(this.context.getResources().getBoolean(resId));
		}

		public Builder setVisibleInOverview(boolean visible) {
		  this.visibleInOverview = visible;
		  return this;
		}

		/**
		 * Copies field references, not contents, so the package shares its lists with this
		 * builder.
		 */
		public IapFeaturePackage create() {
		  IapFeaturePackage pkg = new IapFeaturePackage();
		  pkg.title = this.title;
		  pkg.description = this.description;
		  pkg.inAppPurchases = this.inAppPurchases;
		  pkg.features = this.features;
		  pkg.additionalFeatures = this.additionalFeatures;
		  pkg.additionalFeaturesTitle = this.additionalFeaturesTitle;
		  pkg.adviceText = this.adviceText;
		  pkg.categoryId = this.categoryId;
		  pkg.visibleInOverview = this.visibleInOverview;
		  return pkg;
		}

	}

}
