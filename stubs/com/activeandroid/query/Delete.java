// Stand-in for ActiveAndroid's Delete query builder (the library is not served by Maven Central).
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Starts a statement that deletes rows: new Delete().from(Type.class)[.where(...)].execute().
 */
public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
