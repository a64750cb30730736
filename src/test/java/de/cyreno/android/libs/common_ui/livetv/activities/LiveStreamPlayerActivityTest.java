package de.cyreno.android.libs.common_ui.livetv.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;

import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamDataService;
import de.quaneza.HostedTest;

import static org.junit.Assert.assertTrue;

@Config(shadows = LiveStreamPlayerActivityTest.NoFillInterstitialAd.class, instrumentedPackages = "com.google.android.gms.ads")
public class LiveStreamPlayerActivityTest extends HostedTest {

    /** The ad network here has no ad to give: every interstitial request ends in no fill. */
    @Implements(InterstitialAd.class)
    public static class NoFillInterstitialAd {
        @RealObject
        private InterstitialAd ad;

        @Implementation
        public void loadAd(AdRequest request) {
            final AdListener listener = ad.getAdListener();
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
        }
    }

    @Test
    public void openChannelPlays() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        bindOwnService(LiveStreamDataService.class);
        final LiveStreamPlayerActivity activity = Robolectric.buildActivity(LiveStreamPlayerActivity.class,
                LiveStreamPlayerActivity.getStartIntent(RuntimeEnvironment.getApplication(), "1")).setup().get();
        settleUntil(10000, () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(15000);
        System.out.println(texts(activity.getWindow().getDecorView()));
        View error = activity.findViewById(R.id.errorContainer);
        System.out.println("error visible " + (error != null && error.isShown()));
    }
}
