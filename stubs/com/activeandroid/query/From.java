// Stand-in for ActiveAndroid's From query part (the library is not served by Maven Central): runs a
// Select or Delete on the model's table, with the where arguments bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The where clause is SQL with ? placeholders; its arguments are bound in order.
 */
public final class From {
    private final TableInfo table;
    private final boolean delete;
    private String where;
    private String[] whereArgs;
    private String orderBy;
    private String limit;

    From(Class<? extends Model> type, boolean delete) {
        this.table = TableInfo.get(type);
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        where = clause;
        whereArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            whereArgs[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    /**
     * A Select returns the matching rows as models; a Delete deletes them and returns an empty
     * list.
     */
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = ActiveAndroid.getDatabase(table);
        if (delete) {
            db.delete(table.getName(), where, whereArgs);
            return Collections.emptyList();
        }
        Cursor cursor = db.query(table.getName(), null, where, whereArgs, null, null, orderBy, limit);
        try {
            List<T> models = new ArrayList<T>(cursor.getCount());
            while (cursor.moveToNext()) {
                models.add(table.<T>fromCursor(cursor));
            }
            return models;
        } finally {
            cursor.close();
        }
    }

    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> models = execute();
        return models.isEmpty() ? null : models.get(0);
    }
}
