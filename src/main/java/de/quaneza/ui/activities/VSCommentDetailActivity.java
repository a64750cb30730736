/*
 * Handles the toolbar home button on the comment detail screen: it opens the app's start screen
 * when the manifest meta-data flag override_home is set, and otherwise closes this screen.
 */
package de.quaneza.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.MenuItem;

import de.cyreno.android.libs.common_ui.ui.ui.activities.CommentDetailsActivity;

public class VSCommentDetailActivity extends CommentDetailsActivity {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			boolean overrideHome = false;
			try {
				// Meta-data is read from this activity's own manifest entry, so the flag can be
				// set for each activity.
				ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(),
						PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
				if(ai.metaData != null) {
					overrideHome = ai.metaData.getBoolean("override_home", false);
				}
				if (overrideHome) {
					Intent intent = cfApplication.getStartActivityIntent(this);
					startActivity(intent);
					// When the flag is set, break skips finish(), so this screen stays on the back
					// stack under the start screen.
					break;
				}
			} catch (PackageManager.NameNotFoundException e) {
				//should never happen
			}
			// Reached when the flag is false, the meta-data is missing, or the component lookup
			// throws.
			finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	};


}
