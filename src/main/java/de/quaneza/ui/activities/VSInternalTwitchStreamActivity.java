/*
 * Shows a Twitch channel's mobile page in a web view fragment. The start intent carries only the
 * channel name. onCreate turns that name into the page URL and adds display flags to the inherited
 * params bundle, and createContentFragment supplies the web view.
 */
package de.quaneza.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.models.models.TwitchStreamModel;
import de.cyreno.android.libs.common_ui.ui.activities.CFSingleFragmentActivity;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.CyreNoWebViewFragment;

public class VSInternalTwitchStreamActivity extends CFSingleFragmentActivity {
  public static Intent getStartIntent(Context context, TwitchStreamModel streamModel) {
    Intent intent = new Intent(context, VSInternalTwitchStreamActivity.class);

    Bundle bundle = new Bundle();
    // The value stored under "stream_id" is the channel name, not a numeric id.
    bundle.putString("stream_id", streamModel.getData().getChannel_name());
    CFBundleHelper.addParamBundleToIntent(intent, bundle);

    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    params.putString("url", String.format("http://www.twitch.tv/%s/mobile", params.getString("stream_id")));
    params.putBoolean("showControls", true);
    params.putBoolean("zoomedIn", true);
  }

  /**
   * Left empty so the base class's orientation handling does not apply to this screen.
   */
  @Override
  protected void checkOrientationConfig() {
    //do nothing
  }

  @Override
  protected Fragment createContentFragment() {
    return new CyreNoWebViewFragment();
  }
}
