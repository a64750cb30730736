/*
 * A ScalingImageView whose only change is its fallback height dimension; the constructors just
 * forward to the parent's matching ones.
 */
package de.quaneza.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import de.cyreno.android.libs.common_ui.ui.views.ScalingImageView;
import de.quaneza.R;

public class PublisherVideoScalingImageView extends ScalingImageView {
    public PublisherVideoScalingImageView(Context context) {
        super(context);
    }

    public PublisherVideoScalingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublisherVideoScalingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getFallbackHeightDimen() {
        return R.dimen.publisher_video_image_slider_height;
    }
}
