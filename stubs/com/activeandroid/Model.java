// Stand-in for ActiveAndroid's Model base class (the library is not served by Maven Central): a row of
// the table named by the subclass's @Table, with its @Column fields as the row's values.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Subclasses need a no-argument constructor, through which loaded rows are built.
 */
public abstract class Model {
    private Long mId;

    public Long getId() {
        return mId;
    }

    final void setId(long id) {
        mId = id;
    }

    /**
     * Inserts the row the first time, updates it after that, and returns its row id. A row that
     * has gone meanwhile (deleted, or replaced on a unique conflict) is inserted again.
     */
    public long save() {
        TableInfo table = TableInfo.get(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase(table);
        ContentValues values = table.toValues(this);
        if (mId == null) {
            mId = db.insertOrThrow(table.getName(), null, values);
        } else if (db.update(table.getName(), values, TableInfo.ID + " = ?", new String[] { mId.toString() }) == 0) {
            values.put(TableInfo.ID, mId);
            mId = db.insertOrThrow(table.getName(), null, values);
        }
        return mId;
    }

    public void delete() {
        if (mId != null) {
            TableInfo table = TableInfo.get(getClass());
            ActiveAndroid.getDatabase(table).delete(table.getName(), TableInfo.ID + " = ?", new String[] { mId.toString() });
        }
    }
}
