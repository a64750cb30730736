package de.cyreno.android.libs.clientbackend.iab.shiny;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * A purchasable bundle of one or more In-App Purchases, looked up by its uid and matched to the
 * feature matrix by its category id.
 */
public interface IAPPackage {
    /**
     * A unique identifier for this package.
     * The IapManager uses it to look up this package.
     *
     * @return the unique UID for this package.
     */
    String getUid();

    /**
     * Get the UID of the "category" of the cyreno backend featurematrix the package belongs to
     *
     * @return the category id
     */
    String getCategoryId();

    /**
     * This is the human readable name for this package.
     *
     * @return this package's human readable name.
     */
    String getName();

    /**
     * Get a list of In-App Purchases that make up this package.
     *
     * @return a list of In-App Purchases
     */
    List<InAppPurchase> getInAppPurchases();

    /**
     * @return the overview page fragment for this package
     */
    Fragment getOverviewFragment();

    /**
     * @return the detail page fragment for this package
     */
    Fragment getDetailFragment();

    /**
     * Whether the package is listed in the overview. Nothing in IapManager reads this flag.
     */
    boolean isVisibleInOverview();
}
