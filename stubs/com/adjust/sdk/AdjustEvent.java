// Stand-in for Adjust's AdjustEvent (adjust-android is not served by Maven Central).
package com.adjust.sdk;

/**
 * An event, named by its event token.
 */
public class AdjustEvent {
    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
