/*
 * Wraps PlaylistTrackDao for callers that hold only a Context: each method builds a DAO on the
 * database returned by DatabaseProvider.getDatabase and forwards one call. Only addSong takes
 * DatabaseProvider's lock, and it releases the lock in finally, so an exception cannot leave the
 * lock held.
 */
package unnamed;

import android.content.Context;

public class PlaylistTrackManager {
    private Context context;
    public PlaylistTrackManager(Context context) {
        this.context = context;
    }


    public void clearPlaylist(int playlistId)
    {
        PlaylistTrackDao playlistTrackDao = new PlaylistTrackDao(DatabaseProvider.getDatabase(context));
        playlistTrackDao.clearPlaylist(playlistId);
    }

    public void removeSong(PlaylistTrack playlistTrack)
    {
        PlaylistTrackDao playlistTrackDao = new PlaylistTrackDao(DatabaseProvider.getDatabase(context));
        playlistTrackDao.removeSong(playlistTrack);
    }

    public void addSong(PlaylistTrack playlistTrack)
    {
        PlaylistTrackDao playlistTrackDao = new PlaylistTrackDao(DatabaseProvider.getDatabase(context));
        DatabaseProvider.lock();
        try {
            playlistTrackDao.addSong(playlistTrack);
        } finally {
            DatabaseProvider.unlock();
        }
    }

    public boolean containsSong(int playlistId, String songId) {
        PlaylistTrackDao playlistTrackDao = new PlaylistTrackDao(DatabaseProvider.getDatabase(context));
        return playlistTrackDao.containsSong(playlistId, songId);
    }



}
