/*
 * Requests shows for, or removes, an InitShowInterface caller.
 */
package de.cyreno.android.libs.common_ui.ui.ui.interfaces;

public interface ShowLoader {
    void requestForShows(InitShowInterface initShowInterface);
    void removeFragment(InitShowInterface initShowInterface);
}
