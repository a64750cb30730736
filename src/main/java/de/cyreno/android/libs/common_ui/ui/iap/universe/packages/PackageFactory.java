package de.cyreno.android.libs.common_ui.ui.iap.universe.packages;

import android.content.Context;

import de.cyreno.android.libs.clientbackend.iab.shiny.DurationAwareInAppPurchase;
import de.cyreno.android.libs.common_ui.ui.iap.universe.IapFeature;
import de.cyreno.android.libs.common_ui.ui.iap.universe.IapFeaturePackage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class that creates {@link IapFeaturePackage}s
 */
public abstract class PackageFactory {
	/**
	 * Creates a new {@link IapFeaturePackage} using the passed in features
	 * @param context		The apps context
	 * @param features		A list of features the package should use
	 * @return				The created package
	 */
	public IapFeaturePackage createPackage(Context context, IapFeature[] features) {
		// Passes an empty array, never null, so subclasses can hand additional features on without
		// a null check.
		return createPackage(context, features, new IapFeature[0]);
	}

	/**
	 * Creates a new {@link IapFeaturePackage} using the passed in features
	 * @param context				The apps context
	 * @param features				A list of features the package should use
	 * @param additionalFeatures	A list of additional features the package should use
	 * @return						The created package
	 */
	public abstract IapFeaturePackage createPackage(Context context, IapFeature[] features, IapFeature[] additionalFeatures);

	/**
	 * @return	The resource id of the in-app purchase array which contains the items related to this packages purchases
	 */
	public abstract int getPurchasesId();

    /**
     * The pattern to extract the duration out of the purchase id
     */
    public static final Pattern DURATION_PATTERN = Pattern.compile(".*_(\\d+?)m$");

	/**
	 * @param context	The apps context
	 * @return			The in app purchases that have been configured for the package
	 */
	public DurationAwareInAppPurchase[] getInAppPurchases(Context context) {
		final List<DurationAwareInAppPurchase> purchases = new ArrayList<DurationAwareInAppPurchase>();
		final String[] purchase_array = context.getResources().getStringArray(getPurchasesId());
		for(final String purchase_id : purchase_array) {
            Integer duration;
            // Ids ending in "_<digits>m" carry a duration: "pro_tv_12m" gives 12 and "x_06m" gives
            // 6. Any other id gets 1.
            Matcher matcher = DURATION_PATTERN.matcher(purchase_id);
            if(matcher.matches()) {
                // Integer.valueOf throws NumberFormatException if the digits exceed int range.
                duration = Integer.valueOf(matcher.group(1));
            } else {
                duration = 1;
            }

            purchases.add(new DurationAwareInAppPurchaseImpl(purchase_id, duration));
		}

		// The result keeps the order of the resource array, and an empty array gives an empty
		// result.
		return purchases.toArray(new DurationAwareInAppPurchase[purchases.size()]);
	}

    /**
     * This is a non-static inner class, so each instance holds a reference to its factory.
     */
    private class DurationAwareInAppPurchaseImpl implements DurationAwareInAppPurchase {
        private final String purchase_id;
        private final Integer duration;

        public DurationAwareInAppPurchaseImpl(String purchase_id, Integer duration) {
            this.purchase_id = purchase_id;
            this.duration = duration;
        }

        @Override
        public int getDuration() {
            // Unboxing cannot fail, because the only constructor call passes a parsed value or 1.
            return duration;
        }

        @Override
        public String getPlayStoreId() {
            return purchase_id;
        }
    }

}
