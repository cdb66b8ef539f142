/*
 * Reads and inserts rows of playlist_audio through the shared database from DatabaseProvider, on
 * the calling thread.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * Local audio playlists in table playlist_audio; TrackDao reads their tracks from joinTableTrack.
 */
public class PlaylistStore {
    private Context context;

    public PlaylistStore(Context context) {
        this.context = context;
    }

    public ArrayList<PlaylistSummary> getPlaylists() {
        ArrayList<PlaylistSummary> playlists = new ArrayList<PlaylistSummary>();
        Cursor cursor = DatabaseProvider.getDatabase(context).rawQuery(
                "SELECT id, name FROM playlist_audio ORDER BY id", null);
        while (cursor.moveToNext()) {
            playlists.add(new PlaylistSummary(cursor.getInt(0), cursor.getString(1)));
        }
        // Closed once all rows are read; an empty table just gives an empty list.
        cursor.close();
        return playlists;
    }

    public void addPlaylist(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The table has no uniqueness rule on name, so the same name can be added twice as
        // separate playlists.
        DatabaseProvider.getDatabase(context).insert("playlist_audio", null, values);
    }
}
