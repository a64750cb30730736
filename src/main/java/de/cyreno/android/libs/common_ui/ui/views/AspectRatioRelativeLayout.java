/*
 * RelativeLayout whose measuring passes through an AspectRatioLayoutDelegate. Each onMeasure hands
 * the incoming width and height specs to the delegate, then measures the layout with the specs the
 * delegate returns, applying the ratio last passed to setAspectRatio.
 */
package de.cyreno.android.libs.common_ui.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import de.cyreno.android.libs.common_ui.ui.views.delegates.AspectRatioLayout;
import de.cyreno.android.libs.common_ui.ui.views.delegates.AspectRatioLayoutDelegate;

/**
 * Extension to {@link RelativeLayout} enabling the set aspect ratio.
 */
public class AspectRatioRelativeLayout extends RelativeLayout implements AspectRatioLayout {
    /**
     * Created in init from every constructor, so it is set before setAspectRatio or onMeasure can
     * run.
     */
    private AspectRatioLayoutDelegate delegate;

    public AspectRatioRelativeLayout( Context context ) {
        super( context );
        init();
    }

    public AspectRatioRelativeLayout( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init();
    }

    public AspectRatioRelativeLayout( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        init();
    }

    private void init() {
        this.delegate = new AspectRatioLayoutDelegate( this );
    }

    public void setAspectRatio( final float aspectRatio ) {
        this.delegate.setAspectRatio( aspectRatio );
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        final AspectRatioLayoutDelegate.AspectRatioMeasureSpecs aspectMeasureSpecs = this.delegate.onMeasure( widthMeasureSpec, heightMeasureSpec );
        // The specs returned by the delegate replace the incoming ones, so relative child
        // placement uses them.
        super.onMeasure( aspectMeasureSpecs.getWidthMeasureSpec(), aspectMeasureSpecs.getHeightMeasureSpec() );
    }
}
