package de.quaneza;

import android.content.pm.PackageInfo;

import com.activeandroid.query.Select;

import org.jdeferred.Promise;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import de.cyreno.android.libs.clientbackend.app_tasks.AppTaskManager;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.data.CFPublisher;
import de.cyreno.android.libs.clientbackend.shiny.database.models.DBChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VSApplicationTest extends HostedTest {

    /** C4: the first start after an update clears the caches and the guide; later starts of that version keep them. */
    @Test
    public void startTasksRunOncePerVersion() throws Exception {
        VSApplication app = (VSApplication) RuntimeEnvironment.getApplication();
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionCode = 1;
        start(app);

        installed.versionCode = 2;
        keepSomething();
        start(app);
        assertNull(CacheController.getInstance().getWithoutReviving(CFPublisherModel.class, "101"));
        assertEquals(0, new Select().from(DBChannelModel.class).execute().size());

        keepSomething();
        start(app);
        assertNotNull(CacheController.getInstance().getWithoutReviving(CFPublisherModel.class, "101"));
        assertEquals(1, new Select().from(DBChannelModel.class).execute().size());
    }

    /** A cached publisher and a guide channel. */
    private static void keepSomething() {
        CFPublisher publisher = new CFPublisher();
        publisher.setId("101");
        CFPublisherModel model = new CFPublisherModel(publisher);
        model.updateExpiry();
        CacheController.getInstance().put(model);
        DBChannelModel channel = new DBChannelModel();
        channel.dataId = "1";
        channel.save();
    }

    /** Initializes the app as a new process start does (the start bookkeeping is done once per process). */
    private static void start(VSApplication app) throws Exception {
        ReflectionHelpers.setStaticField(AppTaskManager.class, "didStartup", false);
        Promise<Void, Exception, Void> initialized = app.initializeApp(app);
        assertTrue(settleUntil(60000, () -> initialized.isResolved()));
    }
}
