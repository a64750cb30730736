package de.cyreno.android.libs.clientbackend.shiny.models.adapters;

import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;

import java.util.List;
import java.util.Map;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

/**
 * Abstract base class for implementing adapter model for any {@link de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel} that wraps another data model. The reference is
 * identified by the id of the data model that is to be wrapped. This adapter offers functionality to easily retrieve the referenced model from the
 * {@link de.cyreno.android.libs.clientbackend.shiny.cache.CacheController} singleton.
 *
 * @param <T> Model providing the reference.
 * @param <R> Model to reference to.
 */
public abstract class AbstractCFReferencingAdapter<T extends AbstractCFDataModel, R extends AbstractCFDataModel> extends AbstractCFModelAdapter<T> {
	private R referencedModel;

	public AbstractCFReferencingAdapter() {
		super();
	}

	public AbstractCFReferencingAdapter(T model) {
		super(model);
	}

	/**
	 * Adapters are matched by getReferencedModelId; one whose id is absent from the references
	 * keeps its current referenced model instead of being cleared.
	 */
	public static <T extends AbstractCFDataModel, R extends AbstractCFDataModel> void assingReferencesToAdapters(List<? extends AbstractCFReferencingAdapter<T,
			R>> adapters, List<R> references) {
		Map<String, R> referenceIdMap = AbstractCFDataModel.getUidMapForList(references);

		for (AbstractCFReferencingAdapter<T, R> adapter : adapters) {
			String reference_id = adapter.getReferencedModelId();
			if (referenceIdMap.containsKey(reference_id)) {
				adapter.setReferencedModel(referenceIdMap.get(reference_id));
			}
		}
	}

	/**
	 * Fetch the referenced model. It is assigned to this adapter once the returned promise is resolved.
	 *
	 * @return Promise that is resolved with the referenced model.
	 */
	public Promise<R, Exception, Void> fetchReferencedModel() {
		// Uses the class and id supplied by the subclass, so both abstract methods must work once
		// a model is set.
		Promise<R, Exception, Void> show_request = CacheController.getInstance().get(getReferencedModelClass(), getReferencedModelId());
		show_request.done(new DoneCallback<R>() {
			@Override
			public void onDone(R r) {
				// Set only on success, so getReferencedModel stays null or keeps its old value
				// until this request resolves.
				AbstractCFReferencingAdapter.this.setReferencedModel(r);
			}
		});
		return show_request;
	}

	/**
	 * Class of the referenced model.
	 *
	 * @return Class object reference of referenced model.
	 */
	protected abstract Class<R> getReferencedModelClass();

	/**
	 * Id of the referenced model.
	 *
	 * @return uid of the referenced model
	 */
	protected abstract String getReferencedModelId();

	/**
	 * Retrieves the referenced model that was assigned to this adapter.
	 *
	 * @return The referenced model, or null if it has not been fetched or assigned yet.
	 */
	public R getReferencedModel() {
		return referencedModel;
	}

	public void setReferencedModel(R referencedModel) {
		this.referencedModel = referencedModel;
	}
}
