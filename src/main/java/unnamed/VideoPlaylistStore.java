/*
 * Reads and inserts rows of the playlist_video table through the database returned by
 * DatabaseProvider. getPlaylists returns one PlaylistEntry per row, ordered by id, built from the
 * id, name and external_id columns. addPlaylist inserts a row with the given name and an empty
 * external_id.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * Local video playlists in table playlist_video; their videos are kept in joinTable
 * (PlaylistTrackManager).
 */
public class VideoPlaylistStore {
    private Context context;

    public VideoPlaylistStore(Context context) {
        this.context = context;
    }

    public ArrayList<PlaylistEntry> getPlaylists() {
        ArrayList<PlaylistEntry> playlists = new ArrayList<PlaylistEntry>();
        // Column indexes 0, 1 and 2 follow the SELECT order. An empty table yields an empty list,
        // and the cursor is closed once every row has been read.
        Cursor cursor = DatabaseProvider.getDatabase(context).rawQuery(
                "SELECT id, name, external_id FROM playlist_video ORDER BY id", null);
        while (cursor.moveToNext()) {
            playlists.add(new PlaylistEntry(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return playlists;
    }

    public void addPlaylist(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // New local playlists get an empty string as external_id.
        values.put("external_id", "");
        DatabaseProvider.getDatabase(context).insert("playlist_video", null, values);
    }
}
