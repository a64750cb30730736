package de.cyreno.android.libs.clientbackend.iab.shiny;

/**
 * One purchasable Play Store item, identified only by its Play Store id.
 */
public interface InAppPurchase {

    /**
     * This must match the ID given in the Google Play Store developer console.
     *
     * @return the playstore ID.
     */
    String getPlayStoreId();

}
