/*
 * Checks CacheController's load sharing, expiry and failure handling using Result. Result is a
 * Cachable whose revive puts a new deferred into the static loads list, so the test decides when
 * and how each load ends. Because loads is static and the controller is a singleton, each test
 * notes the list's starting size and uses its own key, a or b. resolved waits up to ten seconds on
 * a promise and reads its value.
 */
package de.cyreno.android.libs.clientbackend.shiny.cache;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.quaneza.HostedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CacheControllerTest extends HostedTest {

    /** A cached result whose loads the test settles; it lives for three seconds. */
    public static class Result extends Cachable {
        /**
         * A copy-on-write list, so the test can poll it while loads are added.
         */
        static final List<Deferred<Void, Exception, Void>> loads = new CopyOnWriteArrayList<>();

        @Override
        public int getTTL() {
            // The entry lives 3000 ms; the test's later sleep of 3000 ms is sized to get past
            // this.
            return 3000;
        }

        @Override
        protected Promise<Void, Exception, Void> revive() {
            Deferred<Void, Exception, Void> load = new DeferredObject<>();
            loads.add(load);
            return load.promise();
        }
    }

    /** Requests made while a result loads share that load; the result then serves until its time-to-live ends. */
    @Test
    public void requestsShareOneLoadAndTheResultLivesForItsTtl() throws Exception {
        CacheController cache = CacheController.getInstance();
        int before = Result.loads.size();
        Promise<Result, Exception, Void> first = cache.get(Result.class, "a");
        Promise<Result, Exception, Void> second = cache.get(Result.class, "a");
        // Two gets for key a must produce exactly one load.
        assertTrue(settleUntil(10000, () -> Result.loads.size() == before + 1));
        // One more second gives a second load time to appear, if one wrongly would, before the
        // single load is resolved.
        settle(1000);
        Result.loads.get(before).resolve(null);
        Result result = resolved(first);
        assertSame(result, resolved(second));

        // Within the time-to-live a third get is served from the cache without starting a load.
        assertSame(result, resolved(cache.get(Result.class, "a")));
        assertEquals(before + 1, Result.loads.size());

        // After 3000 ms the entry has expired, so the next get starts a second load. That load
        // still resolves to the same Result instance.
        Thread.sleep(3000);
        Promise<Result, Exception, Void> later = cache.get(Result.class, "a");
        assertTrue(settleUntil(10000, () -> Result.loads.size() == before + 2));
        Result.loads.get(before + 1).resolve(null);
        assertSame(result, resolved(later));
    }

    /** A failed load fails every request waiting on it, and the next request loads again. */
    @Test
    public void aFailedLoadFailsAllWaitersAndIsRetried() throws Exception {
        CacheController cache = CacheController.getInstance();
        int before = Result.loads.size();
        Promise<Result, Exception, Void> first = cache.get(Result.class, "b");
        Promise<Result, Exception, Void> second = cache.get(Result.class, "b");
        assertTrue(settleUntil(10000, () -> Result.loads.size() == before + 1));
        // The extra second here does the same job as in the first test.
        settle(1000);
        Result.loads.get(before).reject(new Exception("offline"));
        first.waitSafely(10000);
        second.waitSafely(10000);
        assertTrue(first.isRejected() && second.isRejected());

        // The failure is not cached, so a new get for key b starts a fresh load.
        cache.get(Result.class, "b");
        assertTrue(settleUntil(10000, () -> Result.loads.size() == before + 2));
    }

    private static Result resolved(Promise<Result, Exception, Void> promise) throws InterruptedException {
        final Result[] value = new Result[1];
        promise.waitSafely(10000);
        // done runs at once on a promise that has already settled. A rejected or still-pending
        // promise leaves null.
        promise.done(result -> value[0] = result);
        return value[0];
    }
}
