/*
 * Base for adapters whose model points to a show by id. The static helper creates an adapter for
 * each referencing model, fetches all show ids together in one list request, and then attaches
 * each returned show to its adapter before resolving the promise.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.adapters;

import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.models.lists.CFShowModelList;
import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Abstract class to ease implementation of adapters for {@link de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel}.
 *
 * @param <T> Model, that is able to reference a {@link de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel}.
 */
public abstract class AbstractCFShowReferencingAdapter<T extends AbstractCFDataModel> extends AbstractCFReferencingAdapter<T, CFShowModel> {
	public AbstractCFShowReferencingAdapter() {
		super();
	}

	public AbstractCFShowReferencingAdapter(T model) {
		super(model);
	}

	/**
	 * The class passed as cls needs an accessible no-argument constructor. On instantiation
	 * failure the model is dropped after its stack trace is printed, so the result may be shorter
	 * than the input list.
	 */
	public static <T extends AbstractCFDataModel, A extends AbstractCFShowReferencingAdapter<T>> Promise<List<A>, Exception, Void> getReferencedShows(final Class<A> cls,
	                                                                                                                                               List<T> referencingModels) {
		final Deferred<List<A>, Exception, Void> dfd = new DeferredObject<>();
		final List<String> show_ids = new ArrayList<>();
		final List<A> adapters = new ArrayList<>();
		for (T model : referencingModels) {
			A adapter;
			try {
				adapter = cls.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
				continue;
			}
			// The model is set first because getReferencedModelId in subclasses reads it.
			adapter.setModel(model);
			show_ids.add(adapter.getReferencedModelId());
			adapters.add(adapter);
		}

		// get the shows, and assign them the adapter for the referencing models, resolve the promise
		new CFShowModelList(show_ids).get().done(new DoneCallback<List<CFShowModel>>() {
			@Override
			public void onDone(List<CFShowModel> cfShowModels) {
				// Adapters whose show id is absent from the response keep a null referenced model.
				assingReferencesToAdapters(adapters, cfShowModels);
				dfd.resolve(adapters);
			}
		}).fail(new FailDelegation<List<CFShowModel>>(dfd));

		// Callers get the adapters only once the show list request has completed.
		return dfd.promise();
	}

	@Override
	protected Class<CFShowModel> getReferencedModelClass() {
		return CFShowModel.class;
	}
}
