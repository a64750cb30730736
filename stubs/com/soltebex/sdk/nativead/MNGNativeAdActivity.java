// Stand-in for MNGNativeAdActivity of the MNG ad SDK's core, which the tree's com.soltebex files lack:
// the full-screen (Sushi) ad screen. The stand-in shows nothing and closes at once, reporting the
// close to the MNGSushiAd that opened it.
package com.soltebex.sdk.nativead;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.soltebex.sdk.util.MNGAction;

import java.io.File;

/**
 * Extras: ad_extra (the MNGAdResponse), ad_listener_id (the broadcast action to report on), icon
 * (bytes) and screenshot (path of a cache file, deleted here).
 */
public class MNGNativeAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onDestroy() {
        String screenshot = getIntent().getStringExtra("screenshot");
        if (screenshot != null) {
            new File(screenshot).delete();
        }
        String listenerId = getIntent().getStringExtra("ad_listener_id");
        if (listenerId != null) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent(listenerId).putExtra(MNGSushiAd.BRODCAST_TAG, MNGAction.ClOSED));
        }
        super.onDestroy();
    }
}
