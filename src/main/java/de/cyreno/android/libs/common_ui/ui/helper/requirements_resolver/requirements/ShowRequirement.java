/*
 * Defines a cached show requirement that can optionally pull in the show's next broadcast. The
 * base class produces the show promise. When NEXT_BROADCAST is requested, a second deferred is
 * added to the caller's promise list. That deferred is settled only after the show resolves: the
 * next broadcast is fetched, cached, and used to resolve it. A missing broadcast (HTTP 404)
 * resolves it with null instead of failing it.
 */
package de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.requirements;

import android.os.Bundle;

import de.cyreno.android.libs.clientbackend.shiny.api.errors.HttpNotFoundException;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.Wrapped404Exception;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFShowBroadcastAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;

import java.util.Arrays;
import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class ShowRequirement extends CachableRequirement<CFShowModel> {

	public enum REQUIRE_RELATED { NEXT_BROADCAST }

	/**
	 * Fixed-size list built from the constructor varargs; it is empty when the no-argument
	 * constructor is used, so no related data is fetched.
	 */
	private List<REQUIRE_RELATED> related_requirements;

	public ShowRequirement() {
		this(new REQUIRE_RELATED[0]);
	}

	public ShowRequirement(REQUIRE_RELATED... related_requirements) {
		this.related_requirements = Arrays.asList(related_requirements);
	}

	@Override
	protected Class<CFShowModel> getCachableClass() {
		return CFShowModel.class;
	}

	@Override
	protected String getIdKey() {
		return "show_id";
	}

	@Override
	protected Promise<CFShowModel, Exception, Void> startRequirementTasks(final List<Promise<?, Exception, ?>> promises, Bundle params) {
		final Promise<CFShowModel, Exception, Void> show_promise = super.startRequirementTasks(promises, params);

		// start fetching of the next broadcast when the show was fetched successfully
		if (this.related_requirements.contains(REQUIRE_RELATED.NEXT_BROADCAST)) {
			// Added to promises before any callback runs, so anything collecting that list sees
			// the broadcast fetch as pending until it settles.
			final Deferred<CFBroadcastModel, Exception, ?> broadcast_dfd = new DeferredObject<>();
			promises.add(broadcast_dfd);

			show_promise.done(new DoneCallback<CFShowModel>() {
				@Override
				public void onDone(final CFShowModel showModel) {
					new CFShowBroadcastAdapter(showModel).fetchNextBroadcast()
						.done(new DoneCallback<CFBroadcastModel>() {
							@Override
							public void onDone(CFBroadcastModel cfBroadcastModel) {
								// Cached before resolving, so code reacting to the resolution can
								// already find the broadcast in the cache.
								CacheController.getInstance().put(cfBroadcastModel);
								broadcast_dfd.resolve(cfBroadcastModel);
							}
						})
						.fail(new FailCallback<Exception>() {
							@Override
							public void onFail(Exception e) {
								// Both not-found forms mean the show has no next broadcast;
								// resolving with null keeps that case from failing the broadcast
								// deferred.
								if (e instanceof HttpNotFoundException || e instanceof Wrapped404Exception) {
									broadcast_dfd.resolve(null);
								} else {
									broadcast_dfd.reject(e);
								}
							}
						});
				}
			}).fail(new FailDelegation<>(broadcast_dfd));
		}

		return show_promise;
	}
}
