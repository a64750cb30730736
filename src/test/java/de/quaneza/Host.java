package de.quaneza;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingStandInService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device around the app offers here: the backend stand-in on this machine, the store's
 * billing service (its stand-in, which answers unpaid), and no Google Play services.
 */
public final class Host {

    private Host() {
    }

    /** Before the application starts: it pings and registers for push at once. */
    public static void startBackend() throws IOException {
        BackendServer.ensureRunning();
    }

    /** Before the first activity starts. */
    public static void prepare(Application application) {
        ShadowApplication shadow = shadowOf(application);
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadow.setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", BillingStandInService.class.getName()),
                Robolectric.setupService(BillingStandInService.class).onBind(billing));
        shadow.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }
}
