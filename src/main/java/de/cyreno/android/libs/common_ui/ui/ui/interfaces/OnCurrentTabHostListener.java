/*
 * Lets a caller ask its tab host whether a tab is visible.
 */
package de.cyreno.android.libs.common_ui.ui.ui.interfaces;

public interface OnCurrentTabHostListener {
    boolean isTabVisibleToUser(String tabId);
}
