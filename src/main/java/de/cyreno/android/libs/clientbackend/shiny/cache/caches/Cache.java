/*
 * One cache level: look up by class and ID, store, remove one entry, or empty it.
 */
package de.cyreno.android.libs.clientbackend.shiny.cache.caches;

import de.cyreno.android.libs.clientbackend.shiny.cache.Cachable;

public interface Cache {

    <T extends Cachable> T get(Class<T> cls, String id);

    void put(Cachable cachable);

    void remove(Cachable cachable);

    void clear();

}
