/*
 * Lets callers that hold a Context reach TrackDao: each method builds a DAO on DatabaseProvider's
 * database and forwards one call. No method here takes DatabaseProvider's lock, and the results of
 * the insert and of the history update are discarded.
 */
package unnamed;

import android.content.Context;

import com.renrotix.listen.model.TrackObject;

import java.util.ArrayList;

public class TrackManager {

    private Context context;

    public TrackManager(Context context)
    {
        this.context = context;

    }

    public void addTrack(TrackObject trackObject)
    {
        TrackDao trackDao = new TrackDao(DatabaseProvider.getDatabase(context));
        trackDao.insertTrack(trackObject);
    }

    public ArrayList<TrackObject> getHistoryTracks()
    {
        TrackDao trackDao = new TrackDao(DatabaseProvider.getDatabase(context));
        return trackDao.getHistoryTracks();
    }

    public ArrayList<TrackObject> getPlaylistTracks(int playlistId)
    {
        TrackDao trackDao = new TrackDao(DatabaseProvider.getDatabase(context));
        return trackDao.getPlaylistTracks(playlistId);
    }

    /**
     * The int id widens to the long that TrackDao.hasTrack takes.
     */
    public boolean hasTrack(int trackId)
    {
        TrackDao trackDao = new TrackDao(DatabaseProvider.getDatabase(context));
        return trackDao.hasTrack(trackId);
    }

    public void updateHistory(TrackObject trackObject) {
        TrackDao trackDao = new TrackDao(DatabaseProvider.getDatabase(context));
        trackDao.updateHistory(trackObject);
    }
}
