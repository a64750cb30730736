/*
 * Defines and opens the SQLite table that stores a user's channel list: a sort position, a unique
 * channel id and a name. ALL lists the columns in table order, so callers can build projections or
 * positional inserts from it.
 */
package de.cyreno.android.libs.common_ui.ui.bl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChannelsSQLiteHelper extends SQLiteOpenHelper {

    private static final String TAG = ChannelsSQLiteHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "channellist.db";
    /**
     * Opening a database stored with a different version runs onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_NAME = "channels";

    /** Column names */
    public static final String USER_ORDER = "order_number";
    public static final String CHANNEL_ID = "channel_id";
    public static final String NAME = "name";

    /** All columns in table order */
    public static final String ALL = 	USER_ORDER+", "+
            CHANNEL_ID+", "+
            NAME;


    /**
     * channel_id is the primary key, so an insert with an existing id conflicts, and "insert or
     * replace" overwrites that row.
     */
    private static final String DATABASE_CREATE = "create table "+TABLE_NAME+"("
            + USER_ORDER + " integer not null, "
            + CHANNEL_ID + " text primary key, "
            + NAME + " text "
            + " );";

    public ChannelsSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Any version change drops the table with all stored channels and recreates it empty; no rows
     * are carried over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {

        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        onCreate(db);

    }

}
