/*
 * Keeps one VideoDao, built in the constructor on DatabaseProvider's database, and forwards video
 * reads and writes to it. Only addVideo holds DatabaseProvider's lock, which it releases in
 * finally. isFavorite builds its answer from getVideo, where a missing row shows up as an empty
 * ytId and gives false.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.renrotix.listen.model.VideoObject;

import java.util.ArrayList;

public class VideoManager {
    private Context context;
    private VideoDao videoDao;
    public VideoManager(Context context) {
        this.context = context;
        videoDao = new VideoDao(DatabaseProvider.getDatabase(context), context);
    }

    public void addVideo(VideoObject videoObject)
    {
        DatabaseProvider.lock();
        try {
            videoDao.insertVideo(videoObject);
        } finally {
            DatabaseProvider.unlock();
        }
    }

    public  ArrayList<VideoObject> getHistoryVideos()
    {

        return videoDao.getHistoryVideos();
    }

    public ArrayList<VideoObject> getPlaylistVideos(int playlistId)
    {

        return videoDao.getPlaylistVideos(playlistId);
    }

    public void updateHistory(VideoObject videoObject) {

        videoDao.updateHistory(videoObject);
    }

    public void updateFavorite(VideoObject videoObject) {

        videoDao.updateFavorite(videoObject);
    }

    public boolean isFavorite(String ytId)
    {
        VideoObject videoObject = videoDao.getVideo(ytId);
        if(TextUtils.isEmpty(videoObject.getYtId()))
        {
            return false;
        }
        else
        {
            // A stored row counts as a favorite only when favorite is above 0, so both 0 and
            // negative values read as not a favorite.
            if(videoObject.getFavorite() > 0)
            {
                return  true;
            }
            else
            {
                return false;
            }


        }

    }
    public boolean hasVideo(String ytid)
    {


        return videoDao.hasVideo(ytid);
    }
}
