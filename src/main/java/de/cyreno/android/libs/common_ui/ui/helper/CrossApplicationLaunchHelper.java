/*
 * Starts the live TV channel player in whichever installed app answers its intent action, passing
 * the channel model as bundle params, and sends the user to a store listing when none does.
 * openPlayStore tries the market scheme first and falls back to the web listing.
 */
package de.cyreno.android.libs.common_ui.ui.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;

import java.util.List;

public class CrossApplicationLaunchHelper {
	


	public void launchCyrenoLiveTvPlayer(final Activity parentActivity, CFChannelModel channelModel) {
		Intent intent = new Intent("de.cyreno.android.CyrenoLiveTvChannelPlayerActivity");
		final PackageManager packageManager = parentActivity.getPackageManager();

		// An empty list means no installed activity handles this action.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

		if (list.isEmpty()) {
			openPlayStore(parentActivity, "de.android.cyreno");
		} else {
			CFBundleHelper.addParamBundleToIntent(intent, channelModel);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.putExtra("is_app_entry_point", true);
			parentActivity.startActivity(intent);

		}

	}

	public void openPlayStore(Activity parentActivity, String packageId) {

		try {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			parentActivity.startActivity(marketIntent);
		} catch (Exception e) {

			// Reached when starting the market URI throws, such as when nothing handles that
			// scheme; an exception here is not caught.
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageId));
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			parentActivity.startActivity(marketIntent);
		}
	}

}
