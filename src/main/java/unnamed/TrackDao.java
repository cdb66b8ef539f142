/*
 * Persists TrackObject rows in the tracks table and reads them back as history and playlist lists,
 * working on a SQLiteDatabase that the caller supplies. An insert skips any row whose id already
 * exists, and updateHistory rewrites only the idhistory column. Both list readers map cursor
 * columns by position, so their indexes follow the column order in createTable. A track is in
 * history when idhistory is above zero, and larger values sort first.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrotix.listen.model.TrackObject;

import java.util.ArrayList;

public class TrackDao {

    public static void createTable(SQLiteDatabase db)
    {
        // This column order fixes positions 0 to 13 that the readers use; adding or moving a
        // column shifts every indexed getter below.
        String tracks  = "Create Table tracks(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title text," +
                "userId integer," +
                "username text," +
                "avatarUrl text," +
                "artworkUrl text," +
                "description text," +
                "duration integer," +
                "likesCount integer," +
                "linkStream text," +
                "permalinkUrl text," +
                "playbackCount integer," +
                "idfavorite integer," +
                "idhistory integer" +
                ")";

        db.execSQL(tracks);
    }

    private final SQLiteDatabase db;


    public TrackDao(SQLiteDatabase db) {
        this.db = db;
    }

    public long insertTrack(TrackObject trackObject) {
        ContentValues values = new ContentValues();
        // The id comes from the TrackObject instead of AUTOINCREMENT, so saving the same track
        // twice collides on the primary key.
        values.put("id", trackObject.getId());
        values.put("title", trackObject.getTitle());
        values.put("userId", trackObject.getUserId());
        values.put("username", trackObject.getUsername());
        values.put("avatarUrl", trackObject.getAvatarUrl());
        values.put("artworkUrl", trackObject.getArtworkUrl());
        values.put("description", trackObject.getDescription());
        values.put("duration", trackObject.getDuration());
        values.put("likesCount", trackObject.getLikesCount());
        values.put("linkStream", trackObject.getStreamUrl());
        values.put("permalinkUrl", trackObject.getPermalinkUrl());
        values.put("playbackCount", trackObject.getPlaybackCount());
        values.put("idfavorite", trackObject.getIdFavorite());
        values.put("idhistory", trackObject.getIdHistory());
        // With CONFLICT_IGNORE, a repeated id changes nothing and returns -1 instead of throwing,
        // so the stored history and favorite values stay; updateHistory is the way to change
        // idhistory.
        return db.insertWithOnConflict("tracks", null,values,SQLiteDatabase.CONFLICT_IGNORE);
    }

    public ArrayList<TrackObject> getHistoryTracks() {

        ArrayList<TrackObject> tracks = new ArrayList<TrackObject>();
        // idhistory is both the history flag and the sort key: rows with 0 or less are left out,
        // and values 7, 3 and 12 come back in the order 12, 7, 3.
        String selectQuery = "SELECT * FROM tracks WHERE idhistory > 0 ORDER BY idhistory DESC";
        Cursor cursor = null;
        // An exception stops the read and the rows collected so far are returned; finally closes
        // the cursor on both paths.
        try {
            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    TrackObject trackObject = new TrackObject();
                    trackObject.setId(cursor.getInt(0));
                    trackObject.setTitle(cursor.getString(1));
                    trackObject.setUserId(cursor.getLong(2));
                    trackObject.setUsername(cursor.getString(3));
                    trackObject.setAvatarUrl(cursor.getString(4));
                    trackObject.setArtworkUrl(cursor.getString(5));
                    trackObject.setDescription(cursor.getString(6));
                    trackObject.setDuration(cursor.getInt(7));
                    trackObject.setLikesCount(cursor.getLong(8));
                    trackObject.setStreamUrl(cursor.getString(9));
                    trackObject.setPermalinkUrl(cursor.getString(10));
                    trackObject.setPlaybackCount(cursor.getLong(11));
                    trackObject.setIdFavorite(cursor.getInt(12));
                    trackObject.setIdHistory(cursor.getInt(13));


                    tracks.add(trackObject);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            if(cursor!=null)
            {
                cursor.close();
            }
        }

        return tracks;
    }

    public ArrayList<TrackObject> getPlaylistTracks(int playlistId)
    {

        ArrayList<TrackObject> tracks = new ArrayList<TrackObject>();
        // There is no ORDER BY, so rows come back in whatever order SQLite produces them;
        // playlistId is an int placed directly in the SQL text.
        String selectQuery = "SELECT * FROM tracks INNER JOIN joinTableTrack ON id = songId" + " WHERE playlistId = " + playlistId;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    TrackObject trackObject = new TrackObject();
                    trackObject.setId(cursor.getInt(0));
                    trackObject.setTitle(cursor.getString(1));
                    trackObject.setUserId(cursor.getLong(2));
                    trackObject.setUsername(cursor.getString(3));
                    trackObject.setAvatarUrl(cursor.getString(4));
                    trackObject.setArtworkUrl(cursor.getString(5));
                    trackObject.setDescription(cursor.getString(6));
                    trackObject.setDuration(cursor.getInt(7));
                    trackObject.setLikesCount(cursor.getLong(8));
                    trackObject.setStreamUrl(cursor.getString(9));
                    trackObject.setPermalinkUrl(cursor.getString(10));
                    trackObject.setPlaybackCount(cursor.getLong(11));
                    trackObject.setIdFavorite(cursor.getInt(12));
                    trackObject.setIdHistory(cursor.getInt(13));
                    // Index 14 is the first column after the 14 tracks columns, which is the first
                    // column of the joined table; it is stored as the playlist id.
                    trackObject.setPlaylistId(cursor.getInt(14));

                    tracks.add(trackObject);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        finally
        {
            if(cursor!=null)
            {
                cursor.close();
            }
        }

        return tracks;
    }

    public int updateHistory(TrackObject trackObject)
    {
        ContentValues values = new ContentValues();
        // getHistoryTracks keeps rows with idhistory above 0 and sorts them descending, so writing
        // a larger value moves the track to the top and writing 0 drops it from history. The call
        // returns the number of rows changed, which is 0 for an unknown id.
        values.put("idhistory", trackObject.getIdHistory());

        // updating row
        return db.update("tracks", values, "id = ?",
                new String[] { String.valueOf(trackObject.getId()) });
    }

    public boolean hasTrack(long id)
    {
        boolean result = false;
        try {
            // The whole matching row set is fetched only to count it; any count above 0 means the
            // track is present, and any exception yields false.
            String queryString = "SELECT * FROM tracks WHERE id = " + id;

            Cursor cursor = db.rawQuery(queryString, null);
            int count = 0;
            if(cursor!= null)
            {
                count = cursor.getCount();
                cursor.close();
            }
            if(count > 0)
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;

    }
}
