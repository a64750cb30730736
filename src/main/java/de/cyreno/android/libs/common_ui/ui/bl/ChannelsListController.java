package de.cyreno.android.libs.common_ui.ui.bl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import de.cyreno.android.libs.clientbackend.core.data.CFChannel;

import java.util.ArrayList;
import java.util.List;

public class ChannelsListController {

    private static final String TAG = ChannelsListController.class.getSimpleName();

    /** Variables needed for call to DB */
    private ChannelsSQLiteHelper dbHelper;

    private SQLiteDatabase readdb;
    private SQLiteDatabase writedb;

    /** Instance of the current context */
    private Context context;

    /** Normal constructor */
    public ChannelsListController(Context context){

        this.context = context;
        this.dbHelper = new ChannelsSQLiteHelper(context);
    }

    /** Get the ids of all stored channels, sorted by the user order */
    public ArrayList<String> getChannelsId(){

        /** Open readable DB */
        readdb = dbHelper.getReadableDatabase();

        /** Query all columns of the channels table, sorted by the user order;
         *  the column selection is given without spaces e.g. order_number,channel_id,name
         * */
        Cursor c = readdb.query(ChannelsSQLiteHelper.TABLE_NAME,
                ChannelsSQLiteHelper.ALL.replace(" ", "").split(","),
                ChannelsSQLiteHelper.CHANNEL_ID+" is not null", // channel ID must not be NULL
                null,
                null,
                null,
                ChannelsSQLiteHelper.USER_ORDER);

        ArrayList<String> channelList = new ArrayList<String>();

        if (c != null) {
            while (c.moveToNext()) {

                /** Add the current channel_id to the List */
                channelList.add(c.getString(c.getColumnIndexOrThrow(ChannelsSQLiteHelper.CHANNEL_ID)));
            }
            c.close();
        }

        return channelList;
    }

    /**
     * Returns at once; the insert runs in an AsyncTask, and the helper is closed when it finishes.
     */
    public void storeListOfChannels(List<CFChannel> channelList){

        /** open up a new async thread to store the channels */
        StoreChannels storeChannels = new StoreChannels(channelList);
        storeChannels.execute();
    }

    /** Called from asynctask onbackground method to store channels in db */
    private int storeListOfChannelsInner(List<CFChannel> channelList){

        /** Open writable databse */
        writedb = dbHelper.getWritableDatabase();

        /** Start transaction for SQLite */
        writedb.beginTransaction();

        // Counts successful inserts, so that the transaction is committed only if every one
        // succeeded.
        int k=0;

        /** For all channels */
        for (CFChannel ch : channelList) {

            /** Insert statement with bound values (order, id, name) */
            String q = "insert or replace into channels values (?,?,?);";

            /** Compile statement */
            SQLiteStatement update = writedb.compileStatement(q);
            // The position is the index of the first equal element, so channels that compare equal
            // share that first position, for example 0 for both copies in [A, B, A].
            update.bindLong(1, channelList.indexOf(ch));
            update.bindString(2, String.valueOf(ch.getId()));
            // Because channel_id is the primary key, insert or replace overwrites an existing row
            // with the same id.
            update.bindString(3, String.valueOf(ch.getName()));

            try{

                /** Execute statement (inside try/catch block) */
                update.execute();
                // A statement that throws is skipped and not counted; k then falls short of the
                // list size and endTransaction rolls back the whole batch.
                k++;

            } catch (Exception e) {

                /** Catch possible exceptions */
            } finally {
                update.close();
            }
        }

        /** if there were the same amount of success */
        if (k==channelList.size()){

            /** Mark the transaction as successful */
            writedb.setTransactionSuccessful();
        }

        /** Finish transaction */
        writedb.endTransaction();
        return k;
    }

    private class StoreChannels extends AsyncTask<Void,Void,Integer>{

        private List<CFChannel> channels;

        public StoreChannels (List<CFChannel> channels){
            this.channels = channels;
        }

        @Override
        protected Integer doInBackground(Void... params) {

            return storeListOfChannelsInner(channels);
        };

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            // After closing, the next getReadableDatabase or getWritableDatabase call opens the
            // database again.
            onClose();
        }

    }

    public void removeChannel(final CFChannel channel){

        // Runs on a plain thread with no completion signal, so a read started right after may
        // still return the channel.
        Thread storeChannels = new Thread (new Runnable() {
            @Override
            public void run() {

                /** Open writable databse */
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                /** Remove the channel with the given channelID (channelIDs are unique) */
                db.delete(ChannelsSQLiteHelper.TABLE_NAME, ChannelsSQLiteHelper.CHANNEL_ID + "=?", new String[]{channel.getId()});

            }
        });
        /** Start thread */
        storeChannels.start();
    }

    /** Close database helper */
    public void onClose(){
        // Closes the database connections that the helper has open.
        dbHelper.close();
    }
}
