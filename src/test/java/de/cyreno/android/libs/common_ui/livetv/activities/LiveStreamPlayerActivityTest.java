package de.cyreno.android.libs.common_ui.livetv.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamDataService;
import de.quaneza.HostedTest;

import static org.junit.Assert.assertTrue;

public class LiveStreamPlayerActivityTest extends HostedTest {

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
