/*
 * Tells apart video and static interstitials for an InterstitialAdRequest.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement.video;

public enum InterstitialAdType {

	VIDEO,

	STATIC

}
