package unnamed;

import android.content.Context;

import com.renrotix.listen.model.TrackObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Audio catalogue search, one page of PAGE_SIZE tracks at a time from the Paginator's offset. The
 * tracks' stream addresses are the catalogue's, to which the player appends its client id.
 */
public class TrackLoader {

    private static final String TRACKS_URL = "https://api.soundcloud.com/tracks";

    /**
     * Starts the paginator over at the first page of query and loads that page.
     */
    public static ArrayList<TrackObject> loadTracks(Context context, String query, Paginator paginator) {
        paginator.query = query;
        paginator.offset = 0;
        paginator.next = false;
        return loadTracks(context, paginator);
    }

    /**
     * Loads the page at the paginator's offset; on success moves the offset past it and records
     * whether the catalogue has a next page.
     */
    public static ArrayList<TrackObject> loadTracks(Context context, Paginator paginator) {
        ArrayList<TrackObject> tracks = new ArrayList<>();
        try {
            String url = TRACKS_URL + "?linked_partitioning=1&q=" + PlaylistStore2.encode(paginator.query)
                    + "&limit=" + Paginator.PAGE_SIZE + "&offset=" + paginator.offset
                    + "&client_id=" + PlaylistStore2.encode(new AppSettings(context).getClientId());
            JSONObject page = new JSONObject(HttpRequester.request(url, null));
            JSONArray collection = page.getJSONArray("collection");
            for (int i = 0; i < collection.length(); i++) {
                JSONObject item = collection.getJSONObject(i);
                JSONObject user = item.getJSONObject("user");
                TrackObject track = new TrackObject();
                track.setId(item.getInt("id"));
                track.setTitle(item.getString("title"));
                track.setUserId(user.getLong("id"));
                track.setUsername(user.getString("username"));
                track.setAvatarUrl(user.optString("avatar_url"));
                track.setArtworkUrl(item.optString("artwork_url"));
                track.setDescription(item.optString("description"));
                track.setDuration(item.getInt("duration"));
                track.setLikesCount(item.optLong("likes_count"));
                track.setStreamUrl(item.getString("stream_url"));
                track.setPermalinkUrl(item.optString("permalink_url"));
                track.setPlaybackCount(item.optLong("playback_count"));
                track.setCreatedAt(item.optString("created_at"));
                tracks.add(track);
            }
            paginator.offset += collection.length();
            paginator.next = !page.isNull("next_href");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tracks;
    }
}
