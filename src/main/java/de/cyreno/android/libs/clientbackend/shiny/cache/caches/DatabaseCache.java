package de.cyreno.android.libs.clientbackend.shiny.cache.caches;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.cyreno.android.libs.clientbackend.shiny.cache.Cachable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A persistent SQLite cache. Only classes implementing DatabaseCachable are stored; for all others
 * every get() is a miss.
 */
public class DatabaseCache extends GarbageCollectingCache {

    /**
     * 10 minutes, i.e. 600000 ms.
     */
    private static final int MINIMUM_GARBAGE_COLLECTION_DELAY = 1000 * 60 * 10;

    /**
     * Static and single-threaded, so row writes from all instances happen in submission order,
     * after put() has returned.
     */
    private final static ExecutorService dbSaveExecutor = Executors.newSingleThreadExecutor();

    private final DatabaseHandler dbHandler;

    public DatabaseCache(Context context) {
        // initialisiere den DB-Handler
        this.dbHandler = new DatabaseHandler(context);
    }

    /**
     * The base call only schedules the sweep of expired rows; its null result is dropped.
     */
    @Override
    public <T extends Cachable> T get(Class<T> cls, String id) {
        // Rufe den Garbage Collector auf.
        super.get(cls, id);

        // falls die Klasse T ein Datenbank-Cachable, verwende den Cache
        if (!DatabaseCachable.class.isAssignableFrom(cls)) {
            // ansonsten kehre zurück
            return null;
        }

        // Erstelle den Key
        String cache_id = cls.getName() + ":" + id;

        // zur Sicherheit wird der DB-Handler gesperrt um serialisierte Zugriffe sicherzustellen
        Dataset db_cachable;
        // One lock on dbHandler serializes reads, deletes, saves and the sweep, which share one
        // connection. A row whose expiry equals now still passes here, but the object built from
        // it reports isExpired() true.
        synchronized (this.dbHandler) {
            // lese den Cache
            db_cachable = this.dbHandler.readCachable(cache_id);

            // überprüfe, ob ein gültiges Ergebnis vorliegt
            if (db_cachable == null) {
                // komme zurück
                return null;
            }

            // überprüfe, ob das DB-Element nicht schon expired ist
            if (db_cachable.getExpiry() < System.currentTimeMillis()) {
                // lösche das DB-Element
                this.dbHandler.deleteCachable(cache_id);

                // komme zurück
                return null;
            }
        }

        // in cachable soll T rein
        final T cachable;
        // Each read builds a new instance, so callers never share an object through this cache.
        try {
            // initialisiere T
            cachable = cls.newInstance();
            // The id is set before deserializing, so deserializeFromDatabase() can use it.
            cachable.setId(id);

            // deserialisiere den Inhalt
            ((DatabaseCachable) cachable).deserializeFromDatabase(db_cachable.getContent());
        } catch (InstantiationException | IllegalAccessException e) {
            // A class without an accessible no-argument constructor counts as a miss, and its row
            // stays.
            return null;
        }

        // übernimm den Ablaufzeitpunkt aus der Datenbank
        cachable.setExpiry(db_cachable.getExpiry());

        // gebe das DB-Caching-Objekt zurück
        return cachable;
    }

    /**
     * put() returns before the row exists, so an immediate get() may miss.
     */
    @Override
    public void put(Cachable cachable) {
        // Rufe GC auf
        super.put(cachable);

        // führe den Speichervorgang in einem seperaten Thread durch
        dbSaveExecutor.execute(new SaveTask(cachable));
    }

    @Override
    public void remove(Cachable cachable) {
        // sperre den Handler für diesen Vorgang
        synchronized (this.dbHandler) {
            // lösche das DB-Objekt
            this.dbHandler.deleteCachable(cachable.getCacheId());
        }
    }

    @Override
    public void clear() {
        // sperre den DB-Handler um serialisierte Zugriffe sicherzustellen
        synchronized (this.dbHandler) {
            // lösche alle Datenbankeneinträge
            this.dbHandler.deleteAll();
        }
    }

    @Override
    protected Runnable getGarbageCollectorTask() {
        return new GarbageCollector();
    }

    @Override
    protected int getMinimumGarbageCollectionDelay() {
        return MINIMUM_GARBAGE_COLLECTION_DELAY;
    }

    public interface DatabaseCachable {

        String serializeForDatabase();

        void deserializeFromDatabase(String content);

    }

    private class SaveTask implements Runnable {

        private Cachable cachable;

        public SaveTask(Cachable cachable) {
            this.cachable = cachable;
        }

        @Override
        public void run() {
            // Objects that are not DatabaseCachable are dropped on the writer thread.
            if (!DatabaseCachable.class.isAssignableFrom(this.cachable.getClass())) {
                return;
            }

            // initialisiere das Datenbank-Objekt
            Dataset db_cachable = new Dataset();

            // gebe ID und Ablaufzeitpunkt weiter
            db_cachable.setId(this.cachable.getCacheId());
            // Expiry and content are read when the task runs, not when put() was called.
            db_cachable.setExpiry(this.cachable.getExpiry());

            // serialisiere den Content
            db_cachable.setContent(((DatabaseCachable) this.cachable).serializeForDatabase());

            // sperre den DB-Handler
            synchronized (dbHandler) {
                // speichere den Datensatz
                dbHandler.createCachable(db_cachable);
            }
        }
    }

    private static class DatabaseHandler extends SQLiteOpenHelper {

        /**
         * Raising this version makes onUpgrade() drop and recreate the table, discarding all rows.
         */
        private static final int DATABASE_VERSION = 4;

        private static final String DATABASE_NAME = "cachables";
        private static final String TABLE_NAME = "cachables";

        private static final String KEY_ID = "cache_id";
        private static final String KEY_EXPIRY = "expiry";
        private static final String KEY_SERIALIZED_OBJECT = "serialized_object";

        private SQLiteDatabase db;

        public DatabaseHandler(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // cache_id is the primary key, so the CONFLICT_REPLACE insert overwrites any earlier
            // row for the same cache id.
            db.execSQL("CREATE TABLE " + TABLE_NAME +
                    "(" +
                    KEY_ID + " TEXT PRIMARY KEY," +
                    KEY_EXPIRY + " INTEGER," +
                    KEY_SERIALIZED_OBJECT + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // lösche alte Tabellen. Sie sind Müll.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

            // erstelle die Datenbank neu
            this.onCreate(db);
        }

        private SQLiteDatabase getDB() {
            if (this.db == null || !this.db.isOpen()) {
                // The connection opens lazily and reopens if it was closed.
                this.db = this.getWritableDatabase();
            }

            return this.db;
        }

        public boolean createCachable(Dataset cachable) {
            // Lese die Datenbank aus
            SQLiteDatabase db = getDB();

            // überprüfe, ob die Datenbank erzeugt wurde
            if (db == null) {
                return false;
            }

            // Befülle die ContentValues
            ContentValues values = new ContentValues();
            values.put(KEY_ID, cachable.getId());
            values.put(KEY_EXPIRY, cachable.getExpiry());
            values.put(KEY_SERIALIZED_OBJECT, cachable.getContent());

            // sichere die Daten in der Datenbank
            db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

            // kehre zurück
            return true;
        }

        public Dataset readCachable(String id) {
            // Lese die Datenbank aus
            Dataset ret = null;
            SQLiteDatabase db = getDB();

            if (db == null) {
                return ret;
            }

            // The id is bound as a parameter and matched exactly.
            Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_ID, KEY_EXPIRY, KEY_SERIALIZED_OBJECT},
                    KEY_ID + "=?", new String[]{id}, null, null, null, null);

            // gehe in das Unterobjekt, das es zurückgeben soll
            if (cursor != null && cursor.moveToFirst()) {
                // erstelle ein neues Dataset-Objekt
                ret = new Dataset();

                // setze die Felder
                ret.setId(cursor.getString(0));
                // Milliseconds on the System.currentTimeMillis() clock, like Cachable's expiry.
                ret.setExpiry(cursor.getLong(1));
                ret.setContent(cursor.getString(2));
            }

            // wir sind durch, räume auf
            if (cursor != null) {
                cursor.close();
            }

            return ret;
        }

        public boolean deleteCachable(String id) {
            // Lese die Datenbank aus
            SQLiteDatabase db = getDB();

            // überprüfe, ob die Datenbank erzeugt wurde
            if (db == null) {
                return false;
            }

            // Lösche diesen Eintrag
            db.delete(TABLE_NAME, KEY_ID + "=?", new String[]{id});

            // kehre zurück
            return true;
        }

        public void deleteExpired() {
            SQLiteDatabase db = this.getDB();
            // Deletes rows with expiry <= now, the same boundary as Cachable.isExpired().
            int deleted = db.delete(TABLE_NAME, KEY_EXPIRY + "<=?", new String[]{String.valueOf(System.currentTimeMillis())});
            Log.d("dbcache", "GC removed " + deleted + "entries");
        }

        public void deleteAll() {
            // Lese die Datenbank aus
            SQLiteDatabase db = getDB();

            // Lösche alle Einträge in der Tabelle
            db.delete(TABLE_NAME, null, null);
        }
    }

    private static class Dataset {

        private String id;

        private long expiry;

        private String content;

        public void setId(String id) {
            this.id = id;
        }

        public void setExpiry(long expiry) {
            this.expiry = expiry;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getExpiry() {
            return expiry;
        }

        public String getContent() {
            return content;
        }

        public String getId() {
            return this.id;
        }
    }

    /**
     * Runs on the base class's sweep thread and takes the dbHandler lock so it cannot overlap
     * reads or writes.
     */
    private class GarbageCollector implements Runnable {

        @Override
        public void run() {
            // sperre den DBHandler
            synchronized (dbHandler) {
                // rufe die deleteExpired-Methode auf um die Datenbank leerzuräumen
                dbHandler.deleteExpired();
            }
        }
    }
}
