/*
 * Persists VideoObject rows in VideoTable keyed by ytId and reads them back one at a time, as
 * watch history, or as playlist members joined through joinTable. An insert leaves an existing
 * ytId untouched, while updateHistory and updateFavorite each rewrite one column of the row with
 * the given ytId. Readers map columns by position in createTable's order and skip column 0. A
 * video counts as history when its history value is above zero, and the largest values come first.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrotix.listen.model.VideoObject;

import java.util.ArrayList;

public class VideoDao {


    public static void createTable(SQLiteDatabase db)
    {
        // ytId is the primary key, so it is the column insertWithOnConflict checks; Id has no key
        // and insertVideo never sets it.
        String sql  = "Create Table VideoTable(" +
                "Id INTEGER "+
                ",name text" +
                ",author text" +
                ",image text" +
                ",ytId text PRIMARY KEY"+
                ",favorite integer" +
                ",history integer" +
                ",duration integer" +
                ",viewCount integer" +
                ",date text" +
                ",live text" +
                ")";

        db.execSQL(sql);
    }
    Context context;

    private final SQLiteDatabase db;

    public VideoDao(SQLiteDatabase db, Context context) {
        this.db = db;
        this.context = context;
    }

    public long insertVideo(VideoObject videoObject) {
        ContentValues values = new ContentValues();
        values.put("name", videoObject.getName());
        values.put("author", videoObject.getAuthor());
        values.put("image", videoObject.getImage());
        values.put("ytId", videoObject.getYtId());
        values.put("favorite", videoObject.getFavorite());
        values.put("history", videoObject.getHistory());
        values.put("duration", videoObject.getDuration());
        values.put("viewCount", videoObject.getViewCount());
        values.put("date", videoObject.getDate());
        values.put("live", videoObject.getLive());

        // With CONFLICT_IGNORE, an existing ytId makes this return -1 and change nothing, so
        // saving a video again keeps its favorite and history values.
        return db.insertWithOnConflict("VideoTable", null,values,SQLiteDatabase.CONFLICT_IGNORE);
    }


    public  ArrayList<VideoObject> getHistoryVideos()
    {
        ArrayList<VideoObject> videoObjects = new ArrayList<VideoObject>();
        // history acts as an order key: values 5, 9 and 2 come back as 9, 5, 2, and rows with 0 or
        // less are left out.
        String selectQuery = "SELECT * FROM VideoTable WHERE history > 0 ORDER BY history DESC";
        Cursor cursor = null;
        // Exceptions are dropped and the rows read so far are returned; finally closes the cursor
        // on both paths.
        try {
            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    VideoObject videoObject = new VideoObject();
                    // Index 0, Id, is skipped; indexes 1 to 10 follow createTable's column order.
                    videoObject.setName(cursor.getString(1));
                    videoObject.setAuthor(cursor.getString(2));
                    videoObject.setImage(cursor.getString(3));
                    videoObject.setYtId(cursor.getString(4));
                    videoObject.setFavorite(cursor.getInt(5));
                    videoObject.setHistory(cursor.getInt(6));
                    videoObject.setDuration(cursor.getInt(7));
                    videoObject.setViewCount(cursor.getLong(8));
                    videoObject.setDate(cursor.getString(9));
                    videoObject.setLive(cursor.getString(10));

                    videoObjects.add(videoObject);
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

        return videoObjects;
    }

    public ArrayList<VideoObject> getPlaylistVideos(int playlistId)
    {
        ArrayList<VideoObject> videoObjects = new ArrayList<VideoObject>();
        // Ordering by joinTable.rowid returns videos in the order their membership rows were
        // inserted, and only songIds equal to a stored ytId join. Column 11 is joinTable's first
        // column, playlistId.
        String selectQuery = "SELECT * FROM VideoTable INNER JOIN joinTable ON ytId = songId WHERE playlistId = " + playlistId + " ORDER BY joinTable.rowid ASC";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    VideoObject videoObject = new VideoObject();
                    videoObject.setName(cursor.getString(1));
                    videoObject.setAuthor(cursor.getString(2));
                    videoObject.setImage(cursor.getString(3));
                    videoObject.setYtId(cursor.getString(4));
                    videoObject.setFavorite(cursor.getInt(5));
                    videoObject.setHistory(cursor.getInt(6));
                    videoObject.setDuration(cursor.getInt(7));
                    videoObject.setViewCount(cursor.getLong(8));
                    videoObject.setDate(cursor.getString(9));
                    videoObject.setLive(cursor.getString(10));
                    videoObject.setPlaylistId(cursor.getInt(11));

                    videoObjects.add(videoObject);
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

        return videoObjects;
    }

    public int updateHistory(VideoObject videoObject)
    {
        ContentValues values = new ContentValues();
        // getHistoryVideos sorts by history descending, so a larger value puts the video first and
        // 0 removes it from history; the call returns the number of rows changed, which is 0 for
        // an unknown ytId.
        values.put("history", videoObject.getHistory());

        // updating row
        return db.update("VideoTable", values, "ytId = ?",
                new String[] { String.valueOf(videoObject.getYtId()) });
    }

    public int updateFavorite(VideoObject videoObject)
    {
        ContentValues values = new ContentValues();
        // Only favorite is written; VideoManager.isFavorite treats any value above 0 as a
        // favorite.
        values.put("favorite", videoObject.getFavorite());

        // updating row
        return db.update("VideoTable", values, "ytId = ?",
                new String[] { String.valueOf(videoObject.getYtId()) });
    }

    /**
     * Matches ytId exactly. When nothing matches, an empty VideoObject is returned, and callers
     * test its ytId.
     */
    public VideoObject getVideo(String ytId)
    {
        VideoObject videoObject = new VideoObject();
        String selectQuery = "SELECT * FROM VideoTable where ytId = ?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, new String[] { ytId });

            // only the first matching row is read
            if (cursor.moveToFirst()) {
                videoObject.setName(cursor.getString(1));
                videoObject.setAuthor(cursor.getString(2));
                videoObject.setImage(cursor.getString(3));
                videoObject.setYtId(cursor.getString(4));
                videoObject.setFavorite(cursor.getInt(5));
                videoObject.setHistory(cursor.getInt(6));
                videoObject.setDuration(cursor.getInt(7));
                videoObject.setViewCount(cursor.getLong(8));
                videoObject.setDate(cursor.getString(9));
                videoObject.setLive(cursor.getString(10));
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

        return videoObject;
    }
    /**
     * Uses the same exact match as getVideo.
     */
    public boolean hasVideo(String ytId)
    {
        // Because ytId is the primary key, the count is 0 or 1. Unlike getVideo, this method lets
        // exceptions from rawQuery reach the caller.
        String selectQuery = "SELECT * FROM VideoTable where ytId = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { ytId });
        if(cursor != null)
        {
            int count = cursor.getCount();
            cursor.close();
            if(count > 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }

    }
}
