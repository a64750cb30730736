/*
 * Frameless dialog fragment that hosts interstitial ads. Once its view exists, it publishes the
 * holder view through InterstitialAdManager's static setter. It clears that holder again when
 * paused or dismissed, so ad code that looks up the holder finds this view only while the dialog
 * is in front. Pausing always dismisses the dialog, and pressing back finishes the whole host
 * activity. An optional listener is told every time the fragment resumes.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.advertisement.video.InterstitialAdManager;

public class InterstitialAdDisplayDialog extends DialogFragment {

    private boolean dismissed;

    private ViewGroup container;
    private OnResumedListener onResumedListener;

    public interface OnResumedListener {
        void onResumed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CyrenoNoFrameDialog);
        dismissed = false;
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.interstitial_holder, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Until this runs, container is null, so hideContainer and showContainer do nothing.
        container = (ViewGroup) view.findViewById(R.id.interstitialHolder);
        InterstitialAdManager.setInterstitialAdHolder(container);
    }

    /**
     * Makes the ad container invisible while keeping its layout space
     */
    public void hideContainer() {
        if(container != null)
            container.setVisibility(View.INVISIBLE);
    }

    /**
     * Makes the ad container visible again
     */
    public void showContainer() {
        if(container != null)
            container.setVisibility(View.VISIBLE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Back does not merely close the dialog; it finishes the activity that hosts it.
                getActivity().finish();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fires on every resume, not only the first one.
        if(onResumedListener != null)
            onResumedListener.onResumed();
    }

    @Override
    public void onPause() {
        // Dismiss the dialog as soon as it gets paused
        super.onPause();
        // dismissAllowingStateLoss avoids an exception when the fragment state was already saved
        // during the pause. The holder is cleared first, as dismissAllowingStateLoss bypasses dismiss.
        InterstitialAdManager.setInterstitialAdHolder(null);
        dismissAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        if(!dismissed) {
            // Clears the shared holder before closing, so InterstitialAdManager stops returning
            // this dialog's view.
            InterstitialAdManager.setInterstitialAdHolder(null);
            super.dismiss();
        }
    }

    public void setOnResumedListener(final OnResumedListener onResumedListener) {
        this.onResumedListener = onResumedListener;
    }

}
