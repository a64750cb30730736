package de.cyreno.android.libs.common_ui.ui.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view open or shut by animating its bottom margin: a hidden view is shown and its
 * margin goes to 0, a shown view's margin goes to minus its height and it is hidden at the end.
 */
public class ExpandAnimation extends Animation {

    private final View mAnimatedView;
    private final ViewGroup.MarginLayoutParams mViewLayoutParams;
    private final int mMarginStart;
    private final int mMarginEnd;
    private final boolean mIsVisibleAfter;

    public ExpandAnimation(View view, int duration) {
        setDuration(duration);
        mAnimatedView = view;
        mViewLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        mIsVisibleAfter = view.getVisibility() != View.VISIBLE;
        mMarginStart = mViewLayoutParams.bottomMargin;
        mMarginEnd = mIsVisibleAfter ? 0 : -view.getHeight();

        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (interpolatedTime < 1.0f) {
            mViewLayoutParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
        } else {
            mViewLayoutParams.bottomMargin = mMarginEnd;
            if (!mIsVisibleAfter) {
                mAnimatedView.setVisibility(View.GONE);
            }
        }
        mAnimatedView.requestLayout();
    }
}
