package de.cyreno.android.libs.clientbackend.shiny.models.adapters;

import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;

/**
 * Abstract base class for implementing model-adapters with easy access to a cached instance of {@code T}, and the {@link
 * de.cyreno.android.libs.clientbackend.shiny.cache.CacheController} singleton.
 *
 * @param <T> Model, that is linked to the adapter.
 */
public abstract class AbstractCFModelAdapter<T extends AbstractCFDataModel> {
	/**
	 * Null until set through the constructor or setModel; subclasses read it in
	 * getReferencedModelId.
	 */
	private T model;
	protected CacheController cacheController;

	public AbstractCFModelAdapter() {
		cacheController = CacheController.getInstance();
	}

	public AbstractCFModelAdapter(T model) {
		// Chaining to this() gives both constructors the CacheController singleton.
		this();
		this.model = model;
	}

	public final T getModel() {
		return model;
	}

	public void setModel(T model) {
		this.model = model;
	}
}
