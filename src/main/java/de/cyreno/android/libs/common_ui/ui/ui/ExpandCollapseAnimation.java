/*
 * Both entry points hand start a height range. start builds an Animation that sets the layout
 * height each frame, eased by QubicInterpolator over DURATION ms, and on the last frame hides the
 * view if it is collapsing.
 */
package de.cyreno.android.libs.common_ui.ui.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import de.cyreno.android.libs.common_ui.animation.QubicInterpolator;

/**
 * Slides a view open (its height grows from 0) or shut (its height shrinks to 0, then it is gone).
 */
public final class ExpandCollapseAnimation {

    private static final int DURATION = 300;

    private ExpandCollapseAnimation() {
    }

    public static void expand(final View v) {
        // Measures at the parent's exact width with unbounded height to learn the open height; the
        // parent must already be laid out, or its width is 0.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Height 0 is set before VISIBLE so the view does not show at full size before the first
        // frame.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        start(v, 0, targetHeight, true);
    }

    public static void collapse(final View v) {
        start(v, v.getHeight(), 0, false);
    }

    private static void start(final View v, final int fromHeight, final int toHeight, final boolean visibleAfter) {
        final Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime < 1.0f) {
                    // For 0 to 200 at interpolatedTime 0.5 this gives 0 + (int) (200 * 0.5) = 100.
                    v.getLayoutParams().height = fromHeight + (int) ((toHeight - fromHeight) * interpolatedTime);
                } else {
                    // back to the layout's own size once open
                    v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    if (!visibleAfter) {
                        v.setVisibility(View.GONE);
                    }
                }
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setInterpolator(new QubicInterpolator());
        animation.setDuration(DURATION);
        v.startAnimation(animation);
    }
}
