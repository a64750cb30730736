/*
 * Keeps a checked flag and, while it is set, adds state_checked to the layout's drawable state, so
 * state-list drawables on it can show the checked look.
 */
package de.cyreno.android.libs.common_ui.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * {@link RelativeLayout} with a checked state, which its drawables see as state_checked.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;

    public CheckableRelativeLayout( Context context ) {
        super( context );
    }

    public CheckableRelativeLayout( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    @Override
    public void setChecked( boolean checked ) {
        // Equal values skip the refresh, so repeated setChecked(true) calls cost nothing.
        if ( this.checked != checked ) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked( !checked );
    }

    @Override
    protected int[] onCreateDrawableState( int extraSpace ) {
        // One extra slot is reserved so merging state_checked fits; without it the merge could run
        // past the end of the array.
        final int[] drawableState = super.onCreateDrawableState( extraSpace + 1 );
        if ( checked ) {
            mergeDrawableStates( drawableState, CHECKED_STATE_SET );
        }
        return drawableState;
    }
}
