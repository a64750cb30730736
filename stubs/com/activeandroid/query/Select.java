// Stand-in for ActiveAndroid's Select query builder (the library is not served by Maven Central).
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Starts a query that loads rows into model objects: new Select().from(Type.class)...
 */
public final class Select {
    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
