package de.cyreno.android.libs.clientbackend.shiny.cache;

import de.cyreno.android.libs.clientbackend.shiny.cache.caches.Cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * A singleton that queries an ordered chain of caches, first added first. Requests running at the
 * same time for the same class and id share one lookup.
 */
public class CacheController {

    /**
     * Shared by every lookup and removal, so at most four run at once and the rest queue.
     */
    private static final ExecutorService cachableRetrievalService = Executors.newFixedThreadPool(4);
    private static CacheController instance;
    private final Object pendingRequestsLock = new Object();
    /**
     * The order of addCache() is the lookup order. Hits from later caches are copied into the
     * earlier ones.
     */
    private List<Cache> cacheChain;
    /**
     * Maps a request key to every deferred waiting on it. A key is present only while its lookup
     * or revive is in flight. Guarded by pendingRequestsLock.
     */
    private Map<String, List<Deferred<? extends Cachable, Exception, Void>>> pendingCacheRequests;

    private CacheController() {
        // Initialisiere die Caches.
        this.cacheChain = new ArrayList<>();

        // Initialisiere die Map, die die Deferred-Objekte vorhaelt, deren Requests gerade noch bearbeitet
        // werden.
        this.pendingCacheRequests = new HashMap<>();
    }

    public static CacheController getInstance() {
        if (instance == null) {
            instance = new CacheController();
        }

        return instance;
    }

    public void addCache(Cache cache) {
        this.cacheChain.add(cache);
    }

    private String createCacheRequestKey(Class cls, String id) {
        // Same format as Cachable.getCacheId(), e.g. "a.B:42".
        return cls.getName() + ":" + id;
    }

    /**
     * Holding the lock across resolving and removal means a new request either joins before
     * resolution or starts a fresh lookup afterwards.
     */
    private <T extends Cachable> void resolvePendingDeferreds(String key, T cachable) {
        synchronized (pendingRequestsLock) {
            // Geh eventuelle noch weitere Deferreds auf diesem Cachable durch und resolve diese ebenfalls
            for (Deferred<? extends Cachable, Exception, Void> genericCacheRequest : this.pendingCacheRequests.get(key)) {
                @SuppressWarnings("unchecked") // do we really doubt ourselves?
                DeferredObject<T, Exception, Void> cacheRequest = (DeferredObject<T, Exception, Void>) (DeferredObject<?, ?, ?>) genericCacheRequest;

                // Gebe das Objekt ans Deferred-Objekt weiter.
                cacheRequest.resolve(cachable);
            }

            // lösche die dazugehörigen Deferred-Objekte.
            this.clearPendingDeferreds(key);
        }
    }

    /**
     * Same locking as resolvePendingDeferreds, so no waiter is left behind after a failure.
     */
    private void rejectPendingDeferreds(String key, Exception e) {
        synchronized (pendingRequestsLock) {
            // Geh eventuelle noch weitere Deferreds auf diesem Cachable durch und reject diese ebenfalls
            for (Deferred<? extends Cachable, Exception, Void> cacheRequest : this.pendingCacheRequests.get(key)) {
                // Gebe den Fehler ans Deferred-Objekt weiter.
                cacheRequest.reject(e);
            }

            // lösche die dazugehörigen Deferred-Objekte.
            this.clearPendingDeferreds(key);
        }
    }

    private void clearPendingDeferreds(String key) {
        synchronized (pendingRequestsLock) {
            if (this.pendingCacheRequests.containsKey(key)) {
                this.pendingCacheRequests.remove(key);
            }
        }
    }

    /**
     * Returns at once. The promise settles later from a pool thread or from wherever revive()
     * completes.
     */
    public <T extends Cachable> Promise<T, Exception, Void> get(Class<T> cls, String id) {
        // Initialisiere einen DeferredObject.
        Deferred<T, Exception, Void> dfd = new DeferredObject<>();

        // gebe die Daten asynchron zurück
        cachableRetrievalService.submit(new CachableRetrievalRunnable<>(cls, id, dfd));

        // gebe den promise zurück
        return dfd.promise();
    }

    public <T extends Cachable> Promise<T, Exception, Void> get(Class<T> cls) {
        // "0" matches Cachable's default id.
        return this.get(cls, "0");
    }

    /**
     * Runs synchronously on the caller's thread, never revives and never joins pending requests.
     * The result may be expired or null.
     */
    public <T extends Cachable> T getWithoutReviving(Class<T> cls, String id) {
        T cachable = null;
        Cache cache = null;

        // Versuche, das Objekt aus den Caches auszulesen.
        for (Cache _cache : this.cacheChain) {
            // Lies das Cachable aus dem Cache aus.
            cache = _cache;
            cachable = cache.get(cls, id);

            // wenn das gewünschte Objekt gefunden wurde und noch nicht expired ist, brich die Suche ab
            if (cachable != null && !cachable.isExpired()) {
                break;
            }
        }

        // Setze das Objekt wieder in die vorherigen Caches ein.
        int cacheChainIndex = this.cacheChain.indexOf(cache);
        // The index is that of the cache where the loop stopped, so 0 means the first cache
        // already holds the entry. An empty chain gives -1 and a null result.
        if (cachable != null && cacheChainIndex > 0) {
            // durchlaufe die vorherigen Caches, um die Eintraege dort wieder einzusetzen
            for (int i = cacheChainIndex - 1; i >= 0; i--) {
                // Lies den vorherigen Cache aus.
                Cache previousCache = this.cacheChain.get(i);

                // Setze das Objekt in den vorherigen Cache ein.
                previousCache.put(cachable);
            }
        }

        return cachable;
    }

    /**
     * Writes to every cache from the caller's thread; DatabaseCache still writes its row later.
     */
    public <T extends Cachable> void put(T instance) {
        // leg das Objekt in den Caches ab
        for (Cache cache : this.cacheChain) {
            cache.put(instance);
        }
    }

    /**
     * The removal runs on the pool, so it may happen after requests submitted later.
     */
    public void remove(Cachable cachable) {
        // lösche asynchron
        cachableRetrievalService.submit(new CachableRemovalRunnable(cachable));
    }

    /**
     * Runs synchronously, unlike remove().
     */
    public void clearCaches() {
        for (Cache cache : this.cacheChain) {
            cache.clear();
        }
    }

    private class CachableRemovalRunnable implements Runnable {

        private Cachable cachable;

        public CachableRemovalRunnable(Cachable cachable) {
            this.cachable = cachable;
        }

        @Override
        public void run() {
            for (Cache cache : cacheChain) {
                cache.remove(cachable);
            }
        }
    }

    private class CachableRetrievalRunnable<T extends Cachable> implements Runnable {

        private Class<T> cls;
        private String id;
        private Deferred<T, Exception, Void> dfd;

        private CachableRetrievalRunnable(Class<T> cls, String id, Deferred<T, Exception, Void> dfd) {
            this.cls = cls;
            this.id = id;
            this.dfd = dfd;
        }

        @Override
        public void run() {
            // variable, die im weiteren Verlauf benötigt wird
            String key = createCacheRequestKey(this.cls, this.id);

            // Synchronisiere diesen Code-Teil zur Sicherheit über pendingRequestsLock.
            synchronized (pendingRequestsLock) {
                // Bevor irgendetwas unternommen wird, ist es wichtig herauszufinden, ob genau dieser
                // Request schon bearbeitet wird.
                if (pendingCacheRequests.containsKey(key)) {
                    // Falls der Request schon gerade bearbeitet wird, registriere dieses Deferred-Objekt
                    // und gebe zurück.
                    pendingCacheRequests.get(key).add(dfd);

                    // komme raus. Wir warten, bis ein/das Thread/s, das das Cachable bereits zurueckliefert/n,
                    // dessen Rueckgabe zurueckgeben.
                    return;
                }

                // Registriere dieses Runnable.
                pendingCacheRequests.put(key, new ArrayList<Deferred<? extends Cachable, Exception, Void>>());
                // The requesting deferred is the first waiter, so resolving or rejecting the key
                // settles it too.
                pendingCacheRequests.get(key).add(dfd);
            }

            try {
                // lege eine Variable für das Objekt an, welches gecacht werden wird
                T instance = null;
                Cache cache = null;

                // With assertions off and an empty chain, cache stays null and a fresh instance is
                // created and revived.
                assert cacheChain.size() > 0;  //- ohne Caches lohnt sich das hier nicht.

                // Versuche, das Objekt aus den Caches auszulesen.
                for (int i = 0, l = cacheChain.size(); i < l; i++) {
                    // Lies das Cachable aus dem Cache aus.
                    cache = cacheChain.get(i);
                    // An expired hit does not stop the search, because a later cache may hold a fresh
                    // copy.
                    instance = cache.get(cls, id);

                    // wenn das gewünschte Objekt gefunden wurde und noch nicht expired ist, brich die Suche ab
                    if (instance != null && !instance.isExpired()) {
                        break;
                    }
                }

                // Setze das Objekt wieder in die vorherigen Caches ein.
                int cacheChainIndex = cacheChain.indexOf(cache);

                // Checked again because after the loop, instance is whatever the last cache visited
                // returned, fresh or not.
                if (instance != null && !instance.isExpired()) {
                    if (cacheChainIndex > 0) {
                        // durchlaufe die vorherigen Caches, um die Eintraege dort wieder einzusetzen
                        for (int i = cacheChainIndex - 1; i >= 0; i--) {
                            // Setze das Objekt in den vorherigen Cache ein.
                            cacheChain.get(i).put(instance);
                        }
                    }

                    // Gebe das Objekt an alle wartenden Deferreds weiter.
                    resolvePendingDeferreds(key, instance);
                } else {
                    // Falls sich kein Objekt im Cache befindet, wird eine neue Objekt-Instanz erstellt.
                    if (instance == null) {
                        // Benutze Reflection, um das Objekt zu erzeugen.
                        try {
                            // Needs an accessible no-argument constructor; otherwise every waiter is
                            // rejected and the key is released.
                            instance = cls.newInstance();

                            // Setze die übertragene ID in dem Cachable-Objekt.
                            instance.setId(id);
                        } catch (InstantiationException | IllegalAccessException e) {
                            // ein Objekt der übergebenen Klasse muss immer angelegt werden können
                            e.printStackTrace();
                            rejectPendingDeferreds(key, e);

                            return;
                        }
                    }

                    // An expired cached instance is revived in place. The key stays pending until
                    // revive settles, so repeated get() calls join it instead of starting another
                    // revive.
                    instance.reviveAction()
                            .done(new DoneCallback<Cachable>() {
                                @Override
                                public void onDone(Cachable cachable) {
                                    // speichere das erneuerte Objekt in allen Caches
                                    for (Cache cache : cacheChain) {
                                        // Stored in every cache before the waiters resolve.
                                        cache.put(cachable);
                                    }

                                    resolvePendingDeferreds(key, cachable);
                                }
                            })
                            .fail(new FailCallback<Exception>() {
                                @Override
                                public void onFail(Exception e) {
                                    rejectPendingDeferreds(key, e);
                                }
                            });
                }
            } catch (RuntimeException e) {
                // Unerwartete Fehler an alle wartenden Deferreds weitergeben und den Key freigeben.
                e.printStackTrace();
                rejectPendingDeferreds(key, e);
            }
        }
    }
}
