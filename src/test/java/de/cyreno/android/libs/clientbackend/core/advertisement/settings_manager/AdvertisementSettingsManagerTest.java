/*
 * Checks when an ad may show by running real settings-manager chains under Robolectric. The
 * app-start video needs Wi-Fi and, once a view is recorded, waits for the next ad day. Purchase
 * flags in the feature matrix turn ad types off, and the app-start delegate keeps the video off on
 * the first start. Every decision goes through decide, which waits for the manager's promise to
 * settle and then reads its result. Tests that fix the Joda clock rely on systemClock to reset it
 * after each test.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager.AdvertisementSettingsManager.AD_TYPE;
import de.cyreno.android.libs.clientbackend.shiny.data.CFFeatureMatrix;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFFeatureMatrixModel;
import de.cyreno.android.libs.common_ui.ui.advertisement.AppstartAdDelegate;
import de.quaneza.HostedTest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Whether an ad shows — once per ad day, on Wi-Fi, not for those who bought it off, not on the first start. */
public class AdvertisementSettingsManagerTest extends HostedTest {

    @After
    public void systemClock() {
        // DateTimeUtils holds its clock for the whole process, so a fixed time set by one test
        // would otherwise carry into the next.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void wifi(boolean connected) {
        // Replaces the shadow connectivity manager's Wi-Fi entry. With connected true both the
        // detailed state and the plain state are CONNECTED; with false both are DISCONNECTED, so
        // the two states never disagree.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static boolean decide(AdvertisementSettingsManager manager, AD_TYPE type) throws Exception {
        final Promise<Boolean, Exception, Void> decision = manager.shouldDisplayAd(type, context());
        // The test fails if the promise is still pending after 10 000 ms.
        assertTrue(settleUntil(10000, () -> !decision.isPending()));
        // A one-slot array lets the lambda pass the result out. Because the promise has already
        // settled, done runs before the return. A rejected promise leaves the default false.
        final boolean[] display = new boolean[1];
        decision.done(result -> display[0] = result);
        return display[0];
    }

    private static boolean decide(AD_TYPE type) throws Exception {
        // Asks the factory for a new manager on every decision, so these checks run through the
        // same chain the app gets.
        return decide(new IAPAdvertisementManagerFactory().getAdvertisementManager(), type);
    }

    /** The factory's chain with a feature matrix as bought, which only the test gives. */
    private static AdvertisementSettingsManager boughtMatrix(final CFFeatureMatrix matrix) {
        // Nests the same three wrappers the factory uses, but requestFeatureMatrix resolves at
        // once with the given matrix. The purchase flags then come only from the test's matrix
        // object, so changing that object changes what later chains see.
        return new LocalTimeoutAdvertisementSettingsManager(new IAPDependingAdvertisementSettingsManager(new DefaultAdvertisementSettingsManager(null)) {
            @Override
            protected Promise<CFFeatureMatrixModel, Exception, Void> requestFeatureMatrix(Context context) {
                return new DeferredObject<CFFeatureMatrixModel, Exception, Void>().resolve(new CFFeatureMatrixModel(matrix));
            }
        });
    }

    private static long at(int day, int hour, int minute) {
        // Builds local-time millis for a day and time in one fixed month. For example, at(18, 4,
        // 1) is one minute past the turnover that the first test checks.
        return new DateTime(2026, 12, day, hour, minute).getMillis();
    }

    @Test
    public void theAppStartVideoNeedsWifiAndShowsOncePerAdDay() throws Exception {
        // Without Wi-Fi the video is refused, even though no view has been recorded yet.
        wifi(false);
        assertFalse(decide(AD_TYPE.APP_START_VIDEO));
        wifi(true);
        DateTimeUtils.setCurrentMillisFixed(at(17, 10, 0));
        assertTrue(decide(AD_TYPE.APP_START_VIDEO));
        assertTrue(decide(AD_TYPE.BANNER));

        // Recording a shown video writes its time under last_video_display in the default shared
        // preferences. The wait below polls until the stored value equals the fixed 10:00 time.
        new IAPAdvertisementManagerFactory().getAdvertisementManager().notifyAdView(AD_TYPE.APP_START_VIDEO, context(), true);
        assertTrue(settleUntil(5000, () -> PreferenceManager.getDefaultSharedPreferences(context()).getLong("last_video_display", 0) == at(17, 10, 0)));
        assertFalse(decide(AD_TYPE.APP_START_VIDEO));
        // After the video view, the banner is also held back for the rest of that ad day.
        assertFalse(decide(AD_TYPE.BANNER));

        // 03:59 on the next day still counts as the same ad day, while 04:01 starts a new one, so
        // the turnover falls between those two times.
        DateTimeUtils.setCurrentMillisFixed(at(18, 3, 59));
        assertFalse(decide(AD_TYPE.APP_START_VIDEO));
        DateTimeUtils.setCurrentMillisFixed(at(18, 4, 1));
        assertTrue(decide(AD_TYPE.APP_START_VIDEO));
    }

    @Test
    public void purchasesTurnTheAdsOff() throws Exception {
        wifi(true);
        CFFeatureMatrix matrix = new CFFeatureMatrix();
        // An empty matrix has nothing bought, so the video shows. The same matrix object is then
        // changed and handed to new chains.
        assertTrue(decide(boughtMatrix(matrix), AD_TYPE.APP_START_VIDEO));
        matrix.setNoads_enabled(true);
        assertFalse(decide(boughtMatrix(matrix), AD_TYPE.APP_START_VIDEO));
        assertFalse(decide(boughtMatrix(matrix), AD_TYPE.BANNER));
        // The no-ads flag leaves the video-player video on. Only the live-TV flag turns that type
        // off, as the next two lines show.
        assertTrue(decide(boughtMatrix(matrix), AD_TYPE.VIDEOPLAYER_VIDEO));
        matrix.setLivetv_enabled(true);
        assertFalse(decide(boughtMatrix(matrix), AD_TYPE.VIDEOPLAYER_VIDEO));
    }

    @Test
    public void theAppStartVideoWaitsForTheSecondStart() throws Exception {
        wifi(true);
        // On the first start the delegate leaves the app-start video off once its load promise
        // settles.
        final AppstartAdDelegate first = new AppstartAdDelegate();
        final Promise<Void, Exception, ?> firstCheck = first.doLoadData();
        assertTrue(settleUntil(10000, () -> !firstCheck.isPending()));
        assertFalse(first.isVideoAdEnabled());

        // Sets the stored start count to 2 with a synchronous commit, so the next delegate sees a
        // second start.
        context().getSharedPreferences("app_statistics", Context.MODE_PRIVATE).edit().putInt("current_appstarts", 2).commit();
        final AppstartAdDelegate second = new AppstartAdDelegate();
        final Promise<Void, Exception, ?> secondCheck = second.doLoadData();
        assertTrue(settleUntil(10000, () -> !secondCheck.isPending()));
        assertTrue(second.isVideoAdEnabled());
    }
}
