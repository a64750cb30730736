/*
 * Stages that InterstitialAdRequest reports as progress: opened, loaded, left application.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement;

public enum  InterstitialAdEventType {
    OPENED, LOADED, LEFT_APPLICATION
}
