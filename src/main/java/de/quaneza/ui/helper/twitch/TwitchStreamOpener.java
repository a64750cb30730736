/*
 * A strategy for opening a Twitch stream from a given context; TwitchStreamOpenerHelper picks the
 * implementation.
 */
package de.quaneza.ui.helper.twitch;

import android.content.Context;

import de.cyreno.android.libs.clientbackend.shiny.models.models.TwitchStreamModel;

public interface TwitchStreamOpener
{
	void openStream(Context context, TwitchStreamModel streamModel);
}
