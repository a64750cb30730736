// Stand-in for ActiveAndroid's ActiveAndroid class (the library is not served by Maven Central): opens
// the app's SQLite database and creates each model's table the first time the model is used.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the one database all models are stored in. Transactions are those of that database, so
 * they belong to the calling thread.
 */
public final class ActiveAndroid {
    public static final String DATABASE_NAME = "activeandroid.db";

    private static SQLiteOpenHelper openHelper;
    private static final Set<Class<?>> createdTables = Collections.newSetFromMap(new ConcurrentHashMap<Class<?>, Boolean>());

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        dispose();
        openHelper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created when their model is first used
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void dispose() {
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
        }
        createdTables.clear();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    static synchronized SQLiteDatabase getDatabase() {
        if (openHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        }
        return openHelper.getWritableDatabase();
    }

    /**
     * Returns the database with the model's table and indices in place. A table created inside a
     * transaction is checked again later, since a rollback drops it. No lock is held while the
     * statements wait for another thread's transaction, which may itself need this method.
     */
    public static SQLiteDatabase getDatabase(TableInfo table) {
        SQLiteDatabase db = getDatabase();
        if (!createdTables.contains(table.getType())) {
            for (String sql : table.getCreateStatements()) {
                db.execSQL(sql);
            }
            if (!db.inTransaction()) {
                createdTables.add(table.getType());
            }
        }
        return db;
    }
}
