/*
 * Stores playlist membership as (playlistId, songId) rows in joinTable and provides create, add,
 * remove, clear and lookup on a SQLiteDatabase that the caller supplies. The table has no key or
 * unique constraint, so only addSong keeps a pair from being stored twice.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PlaylistTrackDao
{

    public static void createTable(SQLiteDatabase db)
    {
        String sql  = "Create Table joinTable(" +
                "playlistId integer," +
                "songId text" +
                ")";

        db.execSQL(sql);
    }

    private final SQLiteDatabase db;


    public PlaylistTrackDao(SQLiteDatabase db) {
        this.db = db;
    }

    public void addSong(PlaylistTrack playlistTrack) {

        // INSERT … SELECT … WHERE NOT EXISTS writes the pair only when it is absent, so adding
        // song "abc" to playlist 3 twice leaves one row; songId is bound twice, once for each
        // placeholder.
        String query = "INSERT INTO joinTable SELECT " + playlistTrack.getPlaylistId() + ", ?" + " WHERE NOT EXISTS(SELECT * FROM joinTable WHERE playlistId = " + playlistTrack.getPlaylistId() + " AND songId = ?" +")";
        String songId = String.valueOf(playlistTrack.getSongId());
        db.execSQL(query, new Object[] { songId, songId });
    }

    public void removeSong(PlaylistTrack playlistTrack) {
        // Any exception is caught and dropped, so the caller learns neither whether the delete
        // failed nor how many rows it removed.
        try {
           db.delete("joinTable", "playlistId = " + playlistTrack.getPlaylistId() + " AND songId = ?",
                   new String[] { String.valueOf(playlistTrack.getSongId()) });
        } catch (Exception e) {

        }
    }

    public void clearPlaylist(int playlistId)
    {
        try {
            db.delete("joinTable", "playlistId = " + playlistId    , null);
        } catch (Exception e) {

        }
    }

    public boolean containsSong(int playlistId, String songId)
    {
        PlaylistTrack playlistTrack = new PlaylistTrack();
        String selectQuery = "SELECT * FROM joinTable WHERE playlistId = " + playlistId + " AND songId = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(songId) });

        // Only the first matching row is read; when no row matches, the answer comes from the
        // fields of a default-constructed PlaylistTrack.
        if (cursor.moveToFirst()) {
            playlistTrack = new PlaylistTrack(cursor.getInt(0), cursor.getString(1));
        }
        cursor.close();

        return playlistTrack.getPlaylistId() == playlistId && playlistTrack.getSongId().equals(songId);

    }


}
