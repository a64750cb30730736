package de.cyreno.android.libs.clientbackend.core.enums;

/**
 * Content categories; every constant except HEROES documents its list.
 */
public enum Category {
    /**
     * TOP10 List
     */
    TOP_TEN,
    /**
     * Recommendations from editorial team
     */
    TV_TIPPS,
    HEROES,
    /**
     * All show that are live at the moment
     */
    LIVE_TV,
    /**
     * EPG Api Results
     */
    EPG,
}
