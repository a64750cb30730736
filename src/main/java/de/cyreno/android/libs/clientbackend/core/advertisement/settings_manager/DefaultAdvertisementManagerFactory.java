/*
 * Builds the default chain: a local daily limit wrapping the base manager.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager;

public class DefaultAdvertisementManagerFactory {

    public AdvertisementSettingsManager getAdvertisementManager() {
        return createAdvertisementManager();
    }

    protected AdvertisementSettingsManager createAdvertisementManager() {
        // The base manager overrides every hook, so its null successor is never reached.
        return new LocalTimeoutAdvertisementSettingsManager(new DefaultAdvertisementSettingsManager(null));
    }

}
