/*
 * Ties a broadcast model to its show via the show id in its data. Besides the inherited referenced
 * model, it keeps its own showModel field, filled either by the batch helper, which requests all
 * show ids in one list call, or by getShow through the cache controller. The two routes do not
 * update the inherited referenced model, so getShowModel and getReferencedModel can differ.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.adapters;

import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.models.lists.CFShowModelList;
import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class CFBroadcastShowAdapter extends AbstractCFShowReferencingAdapter<CFBroadcastModel> {
	private CFShowModel showModel;

	public CFBroadcastShowAdapter() {
		super();
	}

	public CFBroadcastShowAdapter(CFBroadcastModel model) {
		super(model);
	}

	@Override
	protected String getReferencedModelId() {
		return getModel().getData().getShow_id();
	}

	/**
	 * Adapters are created directly, one per broadcast in input order, so unlike the reflective
	 * helper none are skipped.
	 */
	public static Promise<List<CFBroadcastShowAdapter>, Exception, Void> getShowsForBroadcastModels(List<CFBroadcastModel> broadcastModels) {
		final Deferred<List<CFBroadcastShowAdapter>, Exception, Void> dfd = new DeferredObject<>();
		final List<String> show_ids = new ArrayList<>();
		final List<CFBroadcastShowAdapter> adapters = new ArrayList<>();

		for (CFBroadcastModel broadcastModel : broadcastModels) {
			show_ids.add(broadcastModel.getData().getShow_id());
			adapters.add(new CFBroadcastShowAdapter(broadcastModel));
		}

		// retrieve the CFShowModels for the ids, resolve promise with adapters
		new CFShowModelList(show_ids).get().done(new DoneCallback<List<CFShowModel>>() {
			@Override
			public void onDone(List<CFShowModel> cfShowModels) {
				// Fills only the showModel field of each adapter, not the inherited referenced
				// model.
				assignShowsToBroadcasts(adapters, cfShowModels);
				dfd.resolve(adapters);
			}
		}).fail(new FailDelegation<List<CFShowModel>>(dfd));

		return dfd.promise();
	}

	/**
	 * A broadcast whose show id is not among showModels keeps whatever showModel it already had,
	 * null for a new adapter.
	 */
	public static void assignShowsToBroadcasts(List<CFBroadcastShowAdapter> broadcastModelAdapters, List<CFShowModel> showModels) {
		Map<String, CFShowModel> shows = AbstractCFDataModel.getUidMapForList(showModels);

		for (CFBroadcastShowAdapter adapter : broadcastModelAdapters) {
			String show_id = adapter.getModel().getData().getShow_id();
			if (shows.containsKey(show_id))
				adapter.setShowModel(shows.get(show_id));
		}
	}

	public Promise<CFShowModel, Exception, Void> getShow() {
		// The field is set only once this cache promise resolves, so getShowModel returns the old
		// value until then.
		Promise<CFShowModel, Exception, Void> cacheResponse = cacheController.get(CFShowModel.class, getModel().getData().getShow_id());
		cacheResponse.done(new DoneCallback<CFShowModel>() {
			@Override
			public void onDone(CFShowModel cfShowModel) {
				CFBroadcastShowAdapter.this.showModel = cfShowModel;
			}
		});
		return cacheResponse;
	}

	public CFShowModel getShowModel() {
		return showModel;
	}

	public void setShowModel(CFShowModel showModel) {
		this.showModel = showModel;
	}
}
