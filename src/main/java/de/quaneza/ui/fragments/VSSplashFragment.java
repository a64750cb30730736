/*
 * Inflates the main layout as the splash view that VSApplication.getSplashScreenFragment hands
 * out, leaving attachment to the fragment manager.
 */
package de.quaneza.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.quaneza.R;

/**
 * Shown while the app initializes on its first screen.
 */
public class VSSplashFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main, container, false);
    }
}
