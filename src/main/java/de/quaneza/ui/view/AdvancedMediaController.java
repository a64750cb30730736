/*
 * Extends the platform media controller with a fullscreen toggle button in its top-left corner.
 * The button is created and added each time setAnchorView runs, after the parent call. Its clicks
 * go to whichever listener was last passed to setOnFullscreenClickListener.
 */
package de.quaneza.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ToggleButton;

import de.cyreno.android.libs.clientbackend.core.backend.CFUtils;
import de.quaneza.R;

public class AdvancedMediaController extends MediaController {

    /**
     * Read when a click happens, so it may be set before or after setAnchorView; while it is null,
     * fullscreen clicks do nothing.
     */
    private OnClickListener onFullscreenClickListener;

    public AdvancedMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public AdvancedMediaController(Context context) {
        super(context);
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        // Created after the parent call, so it is added last and drawn above the controller's
        // existing children.
        ToggleButton btnFullscreen = new ToggleButton(getContext());
        // All three texts are empty, so in either state the toggle shows only its background
        // drawable.
        btnFullscreen.setTextOn("");
        btnFullscreen.setTextOff("");
        btnFullscreen.setText("");
        btnFullscreen.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.btn_fullscreen));
        // START|TOP gravity pins the 48 by 48 button to the top-left corner.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (int) CFUtils.convertDpToPixel(48, getContext()),
                (int) CFUtils.convertDpToPixel(48, getContext()),
                Gravity.START | Gravity.TOP
        );
        btnFullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFullscreenClickListener != null) {
                    onFullscreenClickListener.onClick(v);
                }
            }
        });
        addView(btnFullscreen, layoutParams);
    }

    public void setOnFullscreenClickListener(OnClickListener fullscreenClickListener) {
        this.onFullscreenClickListener = fullscreenClickListener;
    }

}
