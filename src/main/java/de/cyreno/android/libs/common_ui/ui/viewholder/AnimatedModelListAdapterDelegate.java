/*
 * Wraps the parent delegate's getView so that each row view it returns, whether newly inflated or
 * recycled, starts the animation resource given at construction; creating and recycling the views
 * is left to ModelListAdapterDelegate.
 */
package de.cyreno.android.libs.common_ui.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;

import java.util.List;

/**
 * Extension of the {@link ModelListAdapterDelegate} that animates the views when they get displayed.
 */
public abstract class AnimatedModelListAdapterDelegate<Model extends AbstractCFDataModel, T extends AbstractCFModelViewHolder> extends ModelListAdapterDelegate<Model, T> {
    /**
     * Kept for AnimationUtils.loadAnimation, which needs a Context to resolve the animation
     * resource id.
     */
    private final Context context;
    private int animationId;

    public AnimatedModelListAdapterDelegate( final List dataModels, final Context context, final int animationId ) {
        super( dataModels );
        this.context = context;
        this.animationId = animationId;
    }

    @Override
    public View getView( final int position, final View convertView, final ViewGroup parentGroup ) {
        final View rootView = super.getView( position, convertView, parentGroup );
        // A new Animation is loaded and started on every call, so a recycled row animates again
        // each time the list asks for it.
        rootView.startAnimation( AnimationUtils.loadAnimation( this.context, this.animationId ) );
        return rootView;
    }
}
