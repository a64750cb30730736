package de.cyreno.android.libs.clientbackend.shiny.models.adapters;

import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserModel;

/**
 * Abstract base class for any {@link de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel} to reference a {@link de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserModel}.
 *
 * @param <T> Model, that is able to reference a {@link de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserModel} object.
 */
public abstract class AbstractCFUserReferencingAdapter<T extends AbstractCFDataModel> extends AbstractCFReferencingAdapter<T, CFUserModel> {
    /**
     * Protected constructors limit creation to subclasses; the override below makes cached lookups
     * fetch a CFUserModel for the referenced id.
     */
    protected AbstractCFUserReferencingAdapter() {
        super();
    }

    protected AbstractCFUserReferencingAdapter(T model) {
        super(model);
    }

    @Override
    protected Class<CFUserModel> getReferencedModelClass() {
        return CFUserModel.class;
    }
}
