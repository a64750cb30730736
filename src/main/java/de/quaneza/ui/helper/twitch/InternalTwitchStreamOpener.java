/*
 * Opens a Twitch stream in the installed Twitch app the same way, but when the app is missing it
 * opens the channel's mobile web page in a browser instead of showing a dialog.
 */
package de.quaneza.ui.helper.twitch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import de.cyreno.android.libs.clientbackend.shiny.models.models.TwitchStreamModel;

class InternalTwitchStreamOpener implements TwitchStreamOpener
{
	@Override
	public void openStream(Context context, TwitchStreamModel streamModel)
	{
		PackageManager pm = context.getPackageManager();
		boolean installed;
		try
		{
			pm.getPackageInfo("tv.twitch.android.viewer", PackageManager.GET_ACTIVITIES);
			installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			installed = false;
		}
		if (installed)
		{
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitch://stream/"+streamModel.getData().getUid())));
		}
		else
		{
			String url = String.format("http://www.twitch.tv/%s/mobile", streamModel.getData().getChannel_name());
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}
}
