package de.cyreno.android.libs.clientbackend.iab.shiny;

/**
 * An InAppPurchase that grants its package for a limited duration.
 */

public interface DurationAwareInAppPurchase extends InAppPurchase {
    /**
     * How long should the corresponding package last after purchasing this InAppPurchase?
     *
     * @return Length of the package.
     */
    public int getDuration();
}
