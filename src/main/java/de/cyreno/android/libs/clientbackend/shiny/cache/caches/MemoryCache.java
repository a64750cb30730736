package de.cyreno.android.libs.clientbackend.shiny.cache.caches;

import android.util.LruCache;

import de.cyreno.android.libs.clientbackend.shiny.cache.Cachable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An in-memory cache of at most 128 entries that evicts the least recently used.
 */
public class MemoryCache extends GarbageCollectingCache {

    private final static int MAX_CACHED_ENTRIES = 128;
    private static final int MINIMUM_GARBAGE_COLLECTION_DELAY = 1000 * 60 * 5;

    /**
     * LruCache counts one unit per entry by default, so the 129th distinct key evicts the least
     * recently used one.
     */
    private final LruCache<String, Cachable> cache = new LruCache<>(MAX_CACHED_ENTRIES);

    @Override
    public <T extends Cachable> T get(Class<T> cls, String id) {
        super.get(cls, id);
        synchronized (cache) {
            // Returns the stored instance itself, expired or not; callers check isExpired().
            Cachable obj = cache.get(cls.getName() + ":" + id);
            // The key holds cls.getName() and put() keys by runtime class name, so a hit always
            // has class cls.
            return obj != null ? (T) obj : null;
        }
    }

    @Override
    public void put(Cachable cachable) {
        // Rufe den Garbage Collector auf.
        super.put(cachable);

        synchronized (cache) {
            // Es wird davon ausgegangen, dass die getCacheID != null
            cache.put(cachable.getCacheId(), cachable);
        }
    }

    @Override
    public void remove(Cachable cachable) {
        synchronized (cache) {
            cache.remove(cachable.getCacheId());
        }
    }

    @Override
    public void clear() {
        synchronized (cache) {
            cache.evictAll();
        }
    }

    @Override
    protected Runnable getGarbageCollectorTask() {
        return new GarbageCollector();
    }

    @Override
    protected int getMinimumGarbageCollectionDelay() {
        return MINIMUM_GARBAGE_COLLECTION_DELAY;
    }

    private class GarbageCollector implements Runnable {

        @Override
        public void run() {
            // sperre den Cache
            synchronized (cache) {
                // Erzeuge eine Liste mit allen IDs der alten Cachable-Objekten
                List<String> keys_to_remove = new ArrayList<>();

                // INFO: Man nutzt den Snapshot, weil man aus einem Iterator nicht löschen kann
                // durchsuche den Cache, um die alten Objekte ausfindig zu machen
                Map<String, Cachable> snapshot = cache.snapshot();
                // Reading from the snapshot does not change the LRU order of the cache.
                for (String key : snapshot.keySet()) {
                    // überprüfe, ob das Element abgelaufen ist
                    if (snapshot.get(key).isExpired()) {
                        // Wenn das Objekt schon expired ist, kannst du die ID in eine Liste aufnehmen
                        // und löschst diese Elemente später
                        keys_to_remove.add(key);
                    }
                }

                // durchgehe nun die Liste der zu löschenden IDs und lösche die Objekte aus der Map des Caches
                for (String key : keys_to_remove) {
                    cache.remove(key);
                }
            }
        }
    }
}
