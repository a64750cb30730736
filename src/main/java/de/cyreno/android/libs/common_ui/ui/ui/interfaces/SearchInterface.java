/*
 * Callback that runs a search for the given text.
 */
package de.cyreno.android.libs.common_ui.ui.ui.interfaces;

public interface SearchInterface {
    public void search(final String search);
}
