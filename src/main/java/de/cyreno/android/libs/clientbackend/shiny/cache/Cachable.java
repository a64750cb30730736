package de.cyreno.android.libs.clientbackend.shiny.cache;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Diese Klasse dient als Basisklasse für Daten- bzw. Netzwerk-Objekte, die gecacht werden können.
 * Cachable-Objekte werden über den {@link CacheController} verwaltet.
 */
public abstract class Cachable {
    // Die ID des Cachable-Objektes dient dem Auseinanderhalten von verschiedenen Cachable-Objekten des gleichen
    // Typs im Cache. Sie wird über den Konstruktor oder setId gesetzt. Als Default wird "0" angenommen.
    protected String id = "0";

    // gibt an bis zu welchem Zeitpunkt der Cachable gültig ist
    private long expiry = 0;

    /**
     * Set in reviveAction() and cleared when revive() settles either way; it stays true if
     * revive() never settles.
     */
    private boolean isReviving;

    /**
     * Standardkonstruktor der Klasse Cachable
     */
    public Cachable() {
    }

    /**
     * Dieser Konstruktor setzt die ID des Cachable-Objektes. Die ID dient dem Auseinanderhalten von verschiedenen
     * Cachable-Objekten des gleichen Typs im Cache. Wenn die ID nicht gesetzt wird, wird sie mit dem Default-Wert "0"
     * angenommen.
     *
     * @param id ID des Cachable-Objektes
     */
    public Cachable(String id) {
        // The id is not checked, so a null id gives a cache id ending in "null".
        this.id = id;
    }

    /**
     * Erzeugt den Cache-ID-Prefix. Der Prefix besteht aus dem kompletten Pfad der Klasse (also z.B.
     * de.cyreno.android.libs.clientbackend.shiny.cache.Cachable).
     *
     * @return Der Cache-ID-Prefix
     */
    public final String getCachePrefix() {
        // Uses the runtime class, so two subclasses with the same id never share a cache entry.
        return this.getClass().getName();
    }

    /**
     * Erzeugt aus dem Cache-ID-Prefix und der ID eine ID mit der der {@link CacheController} nachsehen kann, ob der
     * gesuchte Eintrag schon im Cache vorhanden ist.
     *
     * @return Die ID zum Cachen des Cachable-Objektes
     */
    public final String getCacheId() {
        // For a class a.B with id "42" this gives "a.B:42". CacheController and MemoryCache build
        // the same string from the requested class and id.
        return this.getCachePrefix() + ":" + this.getId();
    }

    /**
     * Bietet der Cachable-Verwaltung Zugriff auf die Cachable-ID.
     *
     * @return ID des Cachable-Objektes
     */
    public String getId() {
        return this.id;
    }

    /**
     * Verändert die ID des Cachable-Objektes nachträglich. Es sollte damit sichergestellt sein, dass sich noch
     * keine alte ID (noch nicht gültige Daten) in einem Cache befindet.
     *
     * @param id Neue ID des Cachable-Objektes
     */
    public void setId(String id) {
        // Changing the id changes getCacheId(), equals() and hashCode(). An instance already
        // stored under the old cache id stays there.
        this.id = id;
    }

    /**
     * Mit dieser Methode wird die Expiry-Zeit des Cachable-Objektes aktualisiert.
     *
     * @return Den als neuen Gültigkeitszeitpunkt gesetzten UNIX-Zeitstempel
     */
    public final long updateExpiry() {
        // berechne den Zeitpunkt bis zu welchem die Daten im Cache gültig sind.
        this.expiry = this.calculateExpiry();

        // gebe die Expiry-Zeit als Rückgabewert zurück.
        return expiry;
    }

    /**
     * Berechnet den Zeitpunkt bis zu welchem die Daten im Rückgabewert der Methode revive() gültig sind und diese
     * in einem Cache verwendet werden dürfen.
     *
     * @return UNIX-Zeitstempel an dem die Daten aus dem Cache ungültig werden
     */
    protected long calculateExpiry() {
        // lese die aktuelle Uhrzeit aus
        long currentTime = System.currentTimeMillis();

        // berechne den Zeitpunkt bis zu welchem die Daten im Cache gültig sind.
        return currentTime + this.getTTL();
    }

    /**
     * Setzt den Zeitpunkt an welchem das Cachable-Objekt seine Gültigkeit verliert.
     *
     * @param expiry UNIX-Timestamp, ab dem das Cachable-Objekt nicht mehr gültig ist
     */
    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    /**
     * Diese Methode überprüft, ob das Cachable-Objekt noch gültig ist (nicht abgelaufen ist).
     *
     * @return Gibt an, ob Cachable abgelaufen ist (true = Cachable ist abgelaufen)
     */
    public final boolean isExpired() {
        long now = System.currentTimeMillis();
        // Uses >=, so an entry counts as expired at its exact expiry instant. Because expiry
        // starts at 0, a new object counts as expired until updateExpiry() or setExpiry() runs.
        return now >= this.expiry;
    }

    /**
     * Diese Methode gibt die Zeit zurück an der die Daten des Cachables verfallen sind.
     *
     * @return Der UNIX-Zeitstempel, an dem das Cachable verfallen ist
     */
    public long getExpiry() {
        return this.expiry;
    }

    /**
     * Gibt zurück, wie lange die Daten des Cachables gültig sind.
     *
     * @return Die TTL des Cachables in Millisekunden
     */
    public abstract int getTTL();

    /**
     * Diese Methode wird aufgerufen, wenn das Objekt nicht mehr gültig ist, um die Daten neu zu ermitteln.
     * Das zurückgegebene Promise wird aufgelöst, sobald die Daten ermittelt wurden, bzw. abgelehnt, wenn dies
     * fehlschlägt.
     */
    protected abstract Promise<Void, Exception, Void> revive();

    /**
     * Diese Methode wird aufgerufen wenn die Daten nicht mehr aktuell sind.
     * Sie startet revive() und aktualisiert bei Erfolg die Expiry-Zeit.
     *
     * @return Promise, das mit diesem Cachable aufgelöst oder mit dem Fehler von revive() abgelehnt wird
     */
    public final Promise<Cachable, Exception, Void> reviveAction() {
        final Deferred<Cachable, Exception, Void> dfd = new DeferredObject<>();

        // The flag is set before revive() runs, so a revive() that settles synchronously still
        // leaves it false.
        isReviving = true;

        revive()
                .done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void aVoid) {
                        isReviving = false;
                        // The expiry (now + getTTL(), e.g. T + 60000 for a TTL of 60000) is
                        // renewed before dfd resolves. Listeners therefore store the object with
                        // its new expiry.
                        reviveSuccessfull(dfd);
                    }
                })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception e) {
                        isReviving = false;
                        // On failure the expiry stays unchanged and the object keeps counting as
                        // expired.
                        reviveFailed(e, dfd);
                    }
                });

        return dfd.promise();
    }

    protected final boolean isReviving() {
        return isReviving;
    }

    /**
     * Diese Methode wird ausgeführt nachdem die Daten erfolgreich überarbeitet wurden.
     *
     * @param dfd deferred, welches den Promise enthält
     */
    private void reviveSuccessfull(Deferred<Cachable, Exception, Void> dfd) {
        // Beim erfolgreichen Abschluss von revive() wird die Expiry-Zeit aktualisiert.
        this.updateExpiry();

        // gebe das Objekt an das Deferred weiter.
        dfd.resolve(this);
    }

    /**
     * Diese Methode wird ausgeführt nachdem die Daten nicht erfolgreich überarbeitet wurden.
     *
     * @param e   Exception, welche die Daten nicht hat erfolgreich werden lassen
     * @param dfd deferred, welches den Promise enthält
     */
    private void reviveFailed(Exception e, Deferred<Cachable, Exception, Void> dfd) {
        // gebe den Fehler an das Deferred weiter
        dfd.reject(e);
    }

    // EQUALS UND HASHCODE

    /**
     * Objekte, die die Klasse Cachable erweitern, sind gleich, wenn die Cachable-Objekte die gleiche
     * Cache-ID besitzen.
     *
     * Andere Objekte sind nicht gleich.
     *
     * @param o Das Objekt, welches verglichen wird
     * @return Booleansche Ausgabe des Vergleichs
     */
    @Override
    public boolean equals(Object o) {
        // Only the cache id counts, so data and expiry are ignored, and objects of different
        // runtime classes are never equal.
        return (o instanceof Cachable && ((Cachable) o).getCacheId().equals(this.getCacheId()));
    }

    /**
     * Der HashCode wird passend zu equals aus der Cache-ID gebildet.
     *
     * @return HashCode der Cache-ID.
     */
    @Override
    public int hashCode() {
        return this.getCacheId().hashCode();
    }

    // TO STRING

    /**
     * Rückgabe der ID bei toString()
     *
     * @return Die ID des Cachable-Objektes
     */
    @Override
    public String toString() {
        // Returns only the id, without the class prefix.
        return this.getId();
    }
}
