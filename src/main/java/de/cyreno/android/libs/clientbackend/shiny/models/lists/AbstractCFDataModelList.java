/*
 * Fetches a list of data models by id, taking what it can from the cache and requesting the rest
 * from the API in batches, off the caller's thread. get queues a ListRetrieval on a shared pool
 * and returns a promise at once. That task resolves the promise either from the cache alone or
 * after every batch request has answered. Subclasses supply the endpoint, its parameters, the
 * batch size, the entity class to parse and how an entity becomes a model.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.lists;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiConnector;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jdeferred.Deferred;
import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;
import org.jdeferred.multiple.OneResult;

public abstract class AbstractCFDataModelList<M extends AbstractCFDataModel> {

	/**
	 * One pool of four threads is shared by every instance of every subclass, so at most four
	 * ListRetrieval tasks run at a time and the rest wait in its queue.
	 */
	private final static ExecutorService cachableRetrievalService = Executors.newFixedThreadPool(4);

	private final Class<M> cls;
	private List<String> ids;

	public AbstractCFDataModelList(Class<M> cls, List<String> ids) {
		this.cls = cls;
		// Copied, so later changes to the caller's list do not change which ids are fetched.
		this.ids = new ArrayList<>(ids);
	}

	public final Promise<List<M>, Exception, Void> get() {
		return get(false);
	}

	public final Promise<List<M>, Exception, Void> get(boolean skipCache) {
		final Deferred<List<M>, Exception, Void> listDeferred = new DeferredObject<>();
		cachableRetrievalService.submit(new ListRetrieval(listDeferred, skipCache));
		return listDeferred.promise();
	}

	@SuppressWarnings("WeakerAccess")
	public Promise<ApiHttpResponse, Exception, Void> getApiRequest(List<String> request_ids) {
		return ApiConnector.getInstance().get(getApiPath(), getApiParams(request_ids));
	}

	/**
	 * Must be positive; it sets how many ids go into one API request.
	 */
	protected abstract int getMaximumRequestIdsCount();
	protected abstract Map<String, String> getApiParams(List<String> request_ids);
	protected abstract String getApiPath();

	protected abstract <D extends CFDataEntity> Class<D> getDataClass();
	protected abstract <D extends CFDataEntity> M getModelInstanceForData(D data);

	private class ListRetrieval implements Runnable {
		private Deferred<List<M>, Exception, Void> dfd;
		private boolean skipCache;

		private ListRetrieval(Deferred<List<M>, Exception, Void> dfd, boolean skipCache) {
			this.dfd = dfd;
			this.skipCache = skipCache;
		}

		@Override
		public void run() {
			final List<M> data = new ArrayList<>();
			final List<String> ids_to_request = new ArrayList<>();

			if (skipCache) {
				ids_to_request.addAll(ids);
			} else {
				// get all that are in cache
				CacheController cacheController = CacheController.getInstance();

				for (String id : ids) {
					M cachable = cacheController.getWithoutReviving(cls, id);
					if (cachable == null) {
						ids_to_request.add(id);
					} else {
						data.add(cachable);
					}
				}
			}

			// An empty id list also resolves here, with an empty list and no request.
			if (data.size() == ids.size()) {
				dfd.resolve(data);
			} else {
				// request all that are not in cache
				int request_ids_count = getMaximumRequestIdsCount();

				// Rounds up so a partial last batch is still sent. With 130 missing ids and a
				// batch size of 60, ceil(2.17) = 3 requests cover indices 0-59, 60-119 and
				// 120-129.
				int number_of_requests = (int)Math.ceil(ids_to_request.size() / (double)request_ids_count);

				List<Promise<ApiHttpResponse, Exception, Void>> requestPromises = new ArrayList<>();
				for (int i = 0; i < number_of_requests; i++) {
					int start_index = request_ids_count * i;
					List<String> request_ids = ids_to_request.subList(
                            start_index,
                            Math.min(
                                    start_index + request_ids_count,
                                    ids_to_request.size()
                            )
                    );
					requestPromises.add(getApiRequest(request_ids));
				}

				DeferredManager dm = new DefaultDeferredManager();
				dm.when(requestPromises.toArray(new Promise[requestPromises.size()])).
				done(new DoneCallback<MultipleResults>() {
					@Override
					public void onDone(MultipleResults results) {
						CacheController cacheController = CacheController.getInstance();

						for (OneResult result : results) {
							ApiHttpResponse httpResponse = (ApiHttpResponse)result.getResult();
							final List<? extends CFDataEntity> result_data = JSONUtils.parseJsonArray(
									httpResponse.getContent(),
									getDataClass()
							);

							// Fetched models are appended after the cached ones, in batch and
							// response order, so the result need not follow the order of ids. Each
							// one is also put into the cache for later lookups.
							for (CFDataEntity entity : result_data) {
								final M model = getModelInstanceForData(entity);
								data.add(model);
								cacheController.put(model);
							}
						}

						dfd.resolve(data);
					}
				}).fail(new FailCallback<OneReject>() {
					@Override
					public void onFail(OneReject oneReject) {
						// One failing request rejects the whole list, and models already received
						// are not delivered.
						dfd.reject((Exception)oneReject.getReject());
					}
				});
			}
		}

	}
}
