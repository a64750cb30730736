/*
 * Landing page kinds, each carrying its own number from 1 to 6, one above its ordinal().
 */
package de.cyreno.android.libs.clientbackend.core.enums;

public enum LandingpageTypes {
    SHOW(1),
    COMMENT(2),
    VIDEO(3),
    NEWS(4),
    FACEBOOK_POST(5),
    TWITTER_POST(6);

    private int landingOrdinal;

    LandingpageTypes(int landingOrdinal) {
        this.landingOrdinal = landingOrdinal;
    }
}
