package de.cyreno.android.libs.common_ui.ui.ui.interfaces;

/**
 * Marker interface without methods.
 */
public interface OnFragmentOpenInterface {
}
