package de.cyreno.android.libs.clientbackend.shiny.models.adapters;

import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;

/**
 * Abstract class to ease implementation of adapters for {@link de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel}.
 *
 * @param <T> Model, that is able to reference a {@link de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel}.
 */
public abstract class AbstractCFBroadcastReferencingAdapter<T extends AbstractCFDataModel> extends AbstractCFReferencingAdapter<T, CFBroadcastModel> {
	protected AbstractCFBroadcastReferencingAdapter() {
		super();
	}

	protected AbstractCFBroadcastReferencingAdapter(T model) {
		super(model);
	}

	/**
	 * Makes fetchReferencedModel look up a CFBroadcastModel in the cache, using the id the
	 * subclass returns from getReferencedModelId.
	 */
	@Override
	protected Class<CFBroadcastModel> getReferencedModelClass() {
		return CFBroadcastModel.class;
	}
}
