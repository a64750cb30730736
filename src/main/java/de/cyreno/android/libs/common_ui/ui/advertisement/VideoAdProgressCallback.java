/*
 * Progress listener for an interstitial ad request that shows the ad as soon as a LOADED event
 * arrives. Every other event type falls through the switch with no effect.
 */
package de.cyreno.android.libs.common_ui.ui.advertisement;

import de.cyreno.android.libs.clientbackend.shiny.advertisement.InterstitialAdProgress;

import org.jdeferred.ProgressCallback;

class VideoAdProgressCallback implements ProgressCallback<InterstitialAdProgress> {

    final VideoAdDelegate delegate;

    VideoAdProgressCallback(VideoAdDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onProgress(InterstitialAdProgress progress) {
        switch (progress.getEventType()) {
            case LOADED:
                progress.getAd().show();
                break;
        }
    }
}
