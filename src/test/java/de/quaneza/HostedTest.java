package de.quaneza;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingStandInService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import de.cyreno.android.libs.clientbackend.push.PushManager;
import de.cyreno.android.libs.clientbackend.shiny.helper.system.PreferencesManager;
import de.cyreno.android.libs.common_ui.ui.CFIntentHelper;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app on its host as a device would: the backend stand-in answers on this machine before
 * the application starts (it pings and registers for push at once), the store's billing service is
 * its stand-in (which answers unpaid), and there are no Google Play services.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

    @BeforeClass
    public static void startBackend() throws IOException {
        BackendServer.ensureRunning();
    }

    @Before
    public void prepareHost() {
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadow.setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", BillingStandInService.class.getName()),
                Robolectric.setupService(BillingStandInService.class).onBind(billing));
        shadow.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /**
     * Lets bindService reach one of the app's own services as on a device: the service is created
     * and its binder handed to the connection (Robolectric binds no service by itself). Returns the
     * service, which a test destroys when it leaves.
     */
    protected static <T extends Service> T bindOwnService(Class<T> service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, service);
        T instance = Robolectric.setupService(service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service),
                instance.onBind(intent));
        return instance;
    }

    protected static CFMainUserApplication app() {
        return (CFMainUserApplication) RuntimeEnvironment.getApplication();
    }

    protected static CFIntentHelper intents() {
        return app().getIntentHelper();
    }

    /** The library's intent for the named screen, with its params bundle. */
    protected static Intent screen(String name, Bundle params) {
        return intents().getIntent(name, app()).putExtra("params", params);
    }

    protected static Bundle params(String... keysAndValues) {
        Bundle params = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) params.putString(keysAndValues[i], keysAndValues[i + 1]);
        return params;
    }

    /** Runs the main looper, with its clock, and gives background work time to post back. */
    protected static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the condition holds; false if it still doesn't after the given time. */
    protected static boolean settleUntil(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        return condition.call();
    }

    /**
     * The app registers for push in the background at its start; a subscription asks for that registration.
     * The push manager outlives a test's application, so the id must be the one this start stored.
     */
    protected static void awaitPushRegistration() throws Exception {
        PreferencesManager stored = new PreferencesManager(RuntimeEnvironment.getApplication(), "push");
        if (!settleUntil(10000, () -> stored.getPreference("reg_id", "").equals(PushManager.getInstance().getRegistrationId()))) {
            throw new AssertionError("no push registration");
        }
    }

    /** The texts of the shown text views below the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    /** The first text view below the view that shows exactly this text (the one a user would tap), or null. */
    protected static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of the type below the view. */
    protected static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Nothing draws frames here, so views that a fragment transition fades out would stay. */
    protected static void finishAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.clearDisappearingChildren();
            for (int i = 0; i < group.getChildCount(); i++) finishAnimations(group.getChildAt(i));
        }
    }
}
