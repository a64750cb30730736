/*
 * Lists category kinds, with NONE as the value for no category.
 */
package de.cyreno.android.libs.clientbackend.core.enums;

public enum CategoryType {
    HERO,
    NOW,
    DISSCUSSED,
    FEATURED,
    TOP10,
    COMBINED_HERO_TIPPS,
    CUSTOM_DISCUSSION,
    NONE
}
