/*
 * Requires a broadcast, read through the shared cache by the string under "broadcast_id", and
 * optionally its show and channel. Each requested related model gets its own deferred. Its promise
 * joins the list at once, so a resolver waits on it, and it is filled only after the broadcast
 * resolves.
 */
package de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.requirements;

import android.os.Bundle;

import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.DoneDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFBroadcastChannelAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFBroadcastShowAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;

import java.util.Arrays;
import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class BroadcastRequirement extends CachableRequirement<CFBroadcastModel> {
	/**
	 * NONE matches neither check in startRequirementTasks, so it adds nothing; repeats add nothing
	 * either, since only contains is tested.
	 */
	public enum REQUIRE_RELATED {
		NONE, SHOW, CHANNEL;
	}

	;

	private List<REQUIRE_RELATED> related_requirements;

	public BroadcastRequirement(REQUIRE_RELATED... relateds) {
		related_requirements = Arrays.asList(relateds);
	}

	@Override
	protected Class<CFBroadcastModel> getCachableClass() {
		return CFBroadcastModel.class;
	}

	@Override
	protected String getIdKey() {
		return "broadcast_id";
	}

	@Override
	protected Promise<CFBroadcastModel, Exception, Void> startRequirementTasks(List<Promise<?, Exception, ?>> promises, Bundle params) {
		// Calling super first puts the broadcast promise ahead of the related ones; with SHOW and
		// CHANNEL the list is broadcast, show, channel, whatever order the constructor got.
		Promise<CFBroadcastModel, Exception, Void> broadcast_dfd = super.startRequirementTasks(promises, params);

		if (related_requirements.contains(REQUIRE_RELATED.SHOW)) {
			final Deferred<CFShowModel, Exception, ?> show_dfd = new DeferredObject<CFShowModel, Exception, Object>();
			promises.add(show_dfd.promise());

			// On success the show adapter fetches the referenced show and hands its outcome to
			// show_dfd; a broadcast failure is handed to show_dfd too, since no show fetch starts
			// then.
			broadcast_dfd.done(new DoneCallback<CFBroadcastModel>() {
				@Override
				public void onDone(CFBroadcastModel cfBroadcastModel) {
					new CFBroadcastShowAdapter(cfBroadcastModel)
							.fetchReferencedModel()
							.done(new DoneDelegation<CFShowModel>(show_dfd))
							.fail(new FailDelegation<CFShowModel>(show_dfd));

				}
			}).fail(new FailDelegation<CFBroadcastModel>(show_dfd));
		}
		if (related_requirements.contains(REQUIRE_RELATED.CHANNEL)) {
			final Deferred<CFChannelModel, Exception, ?> channel_dfd = new DeferredObject<CFChannelModel, Exception, Object>();
			promises.add(channel_dfd.promise());

			// Same pattern as the show branch, with the channel adapter and channel_dfd.
			broadcast_dfd.done(new DoneCallback<CFBroadcastModel>() {
				@Override
				public void onDone(CFBroadcastModel broadcastModel) {
					new CFBroadcastChannelAdapter(broadcastModel)
							.fetchReferencedModel()
							.done(new DoneDelegation<CFChannelModel>(channel_dfd))
							.fail(new FailDelegation<CFChannelModel>(channel_dfd));

				}
			}).fail(new FailDelegation<CFBroadcastModel>(channel_dfd));
		}

		return broadcast_dfd;
	}
}
