/*
 * Base for adapters whose model points to a channel by id. The static helper builds one adapter
 * per referencing model, sends all channel ids in a single list request, and binds each returned
 * channel to its adapter before resolving. The adapters' referenced model class is fixed to
 * channels here.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.adapters;

import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.models.lists.CFChannelModelList;
import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Abstract class to ease implementation of adapters for {@link de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel}.
 *
 * @param <T> Model, that is able to reference a {@link de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel}.
 */
public abstract class AbstractCFChannelReferencingAdapter<T extends AbstractCFDataModel> extends AbstractCFReferencingAdapter<T, CFChannelModel> {
	public AbstractCFChannelReferencingAdapter() {
		super();
	}

	public AbstractCFChannelReferencingAdapter(T model) {
		super(model);
	}

	/**
	 * The class passed as cls is created through its no-argument constructor by reflection. If
	 * that fails, the model is skipped after the stack trace is printed, so the resulting list can
	 * hold fewer adapters than referencingModels.
	 */
	public static <T extends AbstractCFDataModel, A extends AbstractCFChannelReferencingAdapter<T>> Promise<List<A>, Exception, Void> getReferencedChannels(final Class<A> cls,
	                                                                                                                                                         List<T> referencingModels) {
		final Deferred<List<A>, Exception, Void> dfd = new DeferredObject<>();
		final List<String> channel_ids = new ArrayList<>();
		final List<A> adapters = new ArrayList<>();
		for (T model : referencingModels) {
			A adapter;
			try {
				adapter = cls.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
				continue;
			}
			// The model must be set before the id is read, because subclasses derive the
			// referenced id from the model's data.
			adapter.setModel(model);
			channel_ids.add(adapter.getReferencedModelId());
			adapters.add(adapter);
		}

		// get the channels, and assign them the adapter for the referencing models, resolve the promise
		new CFChannelModelList(channel_ids).get().done(new DoneCallback<List<CFChannelModel>>() {
			@Override
			public void onDone(List<CFChannelModel> cfChannelModels) {
				// An adapter whose id has no match among the returned channels keeps its previous
				// referenced model, which is null for a fresh adapter.
				assingReferencesToAdapters(adapters, cfChannelModels);
				dfd.resolve(adapters);
			}
		}).fail(new FailDelegation<List<CFChannelModel>>(dfd));


		// The returned promise settles only after the channel list request finishes, not when this
		// method returns.
		return dfd.promise();
	}

	@Override
	protected final Class<CFChannelModel> getReferencedModelClass() {
		return CFChannelModel.class;
	}
}
