/*
 * Throttles cleanup for caches: each get or put requests a collection, and the subclass's task
 * runs on one background thread once its minimum delay has passed.
 */
package de.cyreno.android.libs.clientbackend.shiny.cache.caches;

import de.cyreno.android.libs.clientbackend.shiny.cache.Cachable;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class GarbageCollectingCache implements Cache {

    private final Executor garbageCollectionExecutor = Executors.newSingleThreadExecutor();
    private long lastGarbageCollection = 0;

    @Override
    public <T extends Cachable> T get(Class<T> cls, String id) {
        requestGarbageCollection();
        return null;
    }

    @Override
    public void put(Cachable cachable) {
        requestGarbageCollection();
    }

    private void requestGarbageCollection() {
        long now = System.currentTimeMillis();
        // Strictly greater: with delay 300000 and last run at 1000, a call at 301000 skips, one at
        // 301001 runs.
        if (lastGarbageCollection + getMinimumGarbageCollectionDelay() < now) {
            garbageCollectionExecutor.execute(getGarbageCollectorTask());
            lastGarbageCollection = now;
        }
    }

    protected abstract Runnable getGarbageCollectorTask();

    protected abstract int getMinimumGarbageCollectionDelay();

}
