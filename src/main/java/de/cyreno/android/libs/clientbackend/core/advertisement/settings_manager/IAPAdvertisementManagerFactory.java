/*
 * Builds a chain like the default one, with a feature-matrix check between the local daily limit
 * and the base manager; calls pass from the outer manager inward in that order.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager;

public class IAPAdvertisementManagerFactory extends DefaultAdvertisementManagerFactory {

    @Override
    protected AdvertisementSettingsManager createAdvertisementManager() {
        return new LocalTimeoutAdvertisementSettingsManager(new IAPDependingAdvertisementSettingsManager(new DefaultAdvertisementSettingsManager(null)));
    }

}
