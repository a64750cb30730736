/*
 * Lifecycle a backend-specific interstitial implements: load, show, then destroy.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement.video;

public interface VideoAdRequest {
    public void loadAd();
    public void showAd();
    public void destroy();
}
