/*
 * Resolves to the list of EPG channels a user has chosen, starting the work in its constructor, so
 * callers just attach done or fail callbacks to the instance. It loads all available channels from
 * the cache, then filters the user's saved chosen ids against them, persisting the trimmed list
 * when some ids vanished. With no saved ids it falls back to a default list built from the leading
 * available channels. A failure loading the channels fails this deferred.
 */
package de.cyreno.android.libs.clientbackend.shiny.helper.data;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFLocalUser;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserModel;
import de.cyreno.android.libs.clientbackend.shiny.models.wrappers.CFEpgChannels;
import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;
import de.cyreno.android.libs.clientbackend.shiny.user.manager.UserEpgChannelsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class ChosenEpgChannelsRetrievalHelper extends DeferredObject<List<CFChannelModel>, Exception, Void> {

	public ChosenEpgChannelsRetrievalHelper(final CFActingUser actingUser) {
		// A null acting user is handled by building a local user model instead.
		this(actingUser == null ? new CFLocalUser() : actingUser.getModel());
	}

	public ChosenEpgChannelsRetrievalHelper(CFUserModel userModel) {
		fetchChannels(userModel);
	}

	private void fetchChannels(final CFUserModel userModel) {
		final Promise<List<CFChannelModel>, Exception, Void> channel_request = fetchAvailableChannels();
		channel_request.done(new DoneCallback<List<CFChannelModel>>() {
			@Override
			public void onDone(final List<CFChannelModel> availableChannels) {
				// Get the channels saved as "chosen"
				final UserEpgChannelsManager channelsManager = new UserEpgChannelsManager(userModel);
				List<String> chosenChannelIds = channelsManager.getChosenChannelIds(CFApplication.getAppContext());
				List<CFChannelModel> chosenChannels;
				if (!chosenChannelIds.isEmpty()) {
					// There are "chosen" channels. Make sure all of them are available and save again if any have gone missing
					chosenChannels = new ArrayList<CFChannelModel>();
					// Indexing by id lets each chosen id be checked in constant time, and the
					// result keeps the order of the saved ids rather than of the available list.
					Map<String, CFChannelModel> idChannelMap = new HashMap<String, CFChannelModel>();
					for (final CFChannelModel channelModel : availableChannels) {
						idChannelMap.put(channelModel.getId(), channelModel);
					}
					final Set<String> availableIds = idChannelMap.keySet();

					// Drop chosen channels which aren't in the "available" list
					final int initialChosenChannelCount = chosenChannelIds.size();
					for (Iterator<String> iterator = chosenChannelIds.iterator(); iterator.hasNext();) {
						final String id = iterator.next();
						if (availableIds.contains(id)) {
							chosenChannels.add(idChannelMap.get(id));
						} else {
							iterator.remove();
						}
					}

					// Save the new list if it differs from the old one
					if (initialChosenChannelCount != chosenChannelIds.size()) {
						channelsManager.saveChannels(CFApplication.getAppContext(), chosenChannels);
					}
				} else {
					// There are no "chosen" channels saved. So just grab the first few and build a default list
					chosenChannels = getDefaultChannels(availableChannels);
				}

				// A jdeferred DeferredObject throws if resolved when no longer pending, so this
				// guards against the helper having been settled elsewhere first.
				if (ChosenEpgChannelsRetrievalHelper.this.state() == State.PENDING) {
					ChosenEpgChannelsRetrievalHelper.this.resolve(chosenChannels);
				}
			}
		});
		channel_request.fail(new FailDelegation<>(this));
	}

	protected List<CFChannelModel> getDefaultChannels(List<CFChannelModel> availableChannels) {
		final int channel_limit = CFApplication.getAppContext().getResources().getInteger(R.integer.epg_default_channels_ceil);
		List<CFChannelModel> defaultChannels = new ArrayList<CFChannelModel>();
		for (final CFChannelModel channelModel : availableChannels) {
			// The loop stops at the first channel numbered above the configured ceiling or
			// carrying that slug, so it depends on list order: with a ceiling of 10 and channels
			// numbered 1, 2, 11, 3, only channels 1 and 2 are taken.
			if (channelModel.getData().getChannel_number() > channel_limit || channelModel.getData().getSlug().equals("tagesschau24")) {
				break;
			}
			defaultChannels.add(channelModel);
		}

		return defaultChannels;
	}

	protected Promise<List<CFChannelModel>, Exception, Void> fetchAvailableChannels() {
		final Deferred<List<CFChannelModel>, Exception, Void> channel_dfd = new DeferredObject<List<CFChannelModel>, Exception, Void>();
		CacheController.getInstance().get(CFEpgChannels.class).done(new DoneCallback<CFEpgChannels>() {
			@Override
			public void onDone(CFEpgChannels result) {
				channel_dfd.resolve(result.getChannels());
			}
		}).fail(new FailDelegation<>(channel_dfd));

		return channel_dfd.promise();
	}
}
