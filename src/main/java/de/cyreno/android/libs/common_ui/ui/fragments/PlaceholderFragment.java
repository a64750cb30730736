package de.cyreno.android.libs.common_ui.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * Empty page for tab positions that have no content of their own.
 */
public class PlaceholderFragment extends Fragment {
}
