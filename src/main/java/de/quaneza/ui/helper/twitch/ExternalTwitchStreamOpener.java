package de.quaneza.ui.helper.twitch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import de.cyreno.android.libs.clientbackend.shiny.models.models.TwitchStreamModel;
import de.quaneza.R;

class ExternalTwitchStreamOpener implements TwitchStreamOpener
{
	@Override
	public void openStream(final Context context, TwitchStreamModel streamModel)
	{
		PackageManager pm = context.getPackageManager();
		boolean installed;
		try
		{
			// Only the NameNotFoundException tells the code the app is missing; the returned info
			// is ignored.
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
			// The dialog is built on the given context, which is why that context is final.
			new AlertDialog.Builder(context)
					.setTitle(R.string.no_twitch_app_found_title)
					.setMessage(R.string.no_twitch_app_found_download_message)
					.setPositiveButton(R.string.generic_download, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton)
						{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// The store URI uses the same package name that the install check
							// uses.
							intent.setData(Uri.parse("market://details?id=" + "tv.twitch.android.viewer"));
							context.startActivity(intent);
						}
					}).setNegativeButton(R.string.generic_abort, new DialogInterface.OnClickListener() {
				// The dialog dismisses with no further action.
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}
			}).create().show();
		}
	}
}
