/*
 * Holds the EPG load modes and a shared "HH:mm" formatter set to the German locale, kept in a
 * public static field.
 */
package de.cyreno.android.libs.common_ui.ui.bl;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CyrenoTVDataManager  {
    public enum EpgLoadType {
        PAST,
        FUTURE,
        PIVOT_TIME,
        PIVOT_TIME_JETZT,
        PIVOT_TIME_20_15,
        PIVOT_TIME_22_30
    }

    public static SimpleDateFormat epgDateFormat = new SimpleDateFormat("HH:mm", Locale.GERMAN);
}
