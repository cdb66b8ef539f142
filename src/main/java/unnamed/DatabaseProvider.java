/*
 * getDatabase lazily opens one shared writable database and reopens it if it was closed. onCreate
 * builds all six tables when the version 1 database is first created. lock and unlock wrap one
 * process-wide ReentrantLock, so each lock must be matched by an unlock on the same thread.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The app's one database: the tables of TrackDao, VideoDao and PlaylistTrackDao, the audio
 * playlists' track table and the two playlist tables. Writers that check before inserting hold
 * lock()/unlock() around it.
 */
public class DatabaseProvider extends SQLiteOpenHelper {

    private static final ReentrantLock LOCK = new ReentrantLock();
    private static SQLiteDatabase database;

    private DatabaseProvider(Context context) {
        // Version 1; onCreate runs only when the database file doesn't exist yet.
        super(context, "listen.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        TrackDao.createTable(db);
        VideoDao.createTable(db);
        PlaylistTrackDao.createTable(db);
        db.execSQL("Create Table joinTableTrack(playlistId integer, songId integer)");
        db.execSQL("Create Table playlist_video(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, external_id TEXT)");
        db.execSQL("Create Table playlist_audio(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Synchronized so two threads can't both open a new connection.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (database == null || !database.isOpen()) {
            // The application context keeps the helper from holding on to an activity.
            database = new DatabaseProvider(context.getApplicationContext()).getWritableDatabase();
        }
        return database;
    }

    public static void lock() {
        LOCK.lock();
    }

    public static void unlock() {
        LOCK.unlock();
    }
}
