/*
 * Picks a Twitch opener per publisher: the dialog-fallback opener when clickout is enabled,
 * otherwise the web-fallback one, creating a new instance on each call.
 */
package de.quaneza.ui.helper.twitch;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;

public class TwitchStreamOpenerHelper
{
	public static TwitchStreamOpener getOpener(CFPublisherModel publisherModel)
	{
		return publisherModel.getData().isTwitch_clickout_enabled() ?
			 new ExternalTwitchStreamOpener() :
			 new InternalTwitchStreamOpener();
	}

	private TwitchStreamOpenerHelper()
	{}
}
