package de.cyreno.android.libs.common_ui.ui.smart;

import android.os.Looper;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The load-and-fill rule of the data screens (the notification settings rest on it: their rows
 * and limit header must come from the same load).
 */
@RunWith(RobolectricTestRunner.class)
public class DataFragmentDelegateTest {

    /** A load done before the resume, which loads again: its late fill leaves the fill to the newer load. */
    @Test
    public void lateFillOfAnOlderLoadWaitsForTheNewerLoad() throws Exception {
        final List<Deferred<Object, Exception, Object>> loads = new ArrayList<>();
        final List<Integer> fills = new ArrayList<>();
        AutoLoadingDataFragmentDelegate delegate = new AutoLoadingDataFragmentDelegate(new FragmentDataLoader() {
            public void doFillView(boolean isDataNew) { fills.add(loads.size()); }
            public Promise<?, Exception, ?> doLoadData() { loads.add(new DeferredObject<Object, Exception, Object>()); return loads.get(loads.size() - 1).promise(); }
            public long getTTL() { return 0; }
            public void onDataFailedToLoad(Exception o) { }
        });
        delegate.onViewCreated();
        delegate.onCreate();
        loads.get(0).resolve(null);
        Thread.sleep(5);
        delegate.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), fills);

        loads.get(1).resolve(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1, 2), fills);
    }
}
