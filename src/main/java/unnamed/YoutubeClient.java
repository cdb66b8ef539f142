/*
 * Calls a YouTube Data API–style REST service with OkHttp, sending the access token as a Bearer
 * header. The three read methods each make one GET through getItems, using a path under
 * PlaylistStore2.API_URL that AppUtils.serviceUrl turns into the request URL, and map each item's
 * snippet to a model object. addToPlaylist builds a playlistItems body and sends it through post.
 * The token is read from AppSettings on every request, so a refreshed token applies from the next
 * call on. Calls use execute, which blocks the calling thread, and each read asks for up to 50
 * items without following a page token.
 */
package unnamed;

import android.content.Context;

import com.renrotix.listen.model.ChannelObject;
import com.renrotix.listen.model.PlaylistObject;
import com.renrotix.listen.model.VideoObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The signed-in user's YouTube data: playlists, their videos and subscriptions.
 * Every request carries the stored access token.
 */
public class YoutubeClient {

    private final AppSettings settings;
    private final OkHttpClient client = new OkHttpClient();

    public YoutubeClient(Context context) {
        settings = new AppSettings(context);
    }

    public ArrayList<PlaylistObject> getPlaylists() {
        ArrayList<PlaylistObject> playlists = new ArrayList<PlaylistObject>();
        JSONArray items = getItems("playlists?part=snippet,contentDetails&mine=true&maxResults=50");
        for (int i = 0; i < items.length(); i++) {
            playlists.add(PlaylistStore2.playlist(items.optJSONObject(i)));
        }
        return playlists;
    }

    public ArrayList<VideoObject> getPlaylistVideos(String playlistId) {
        ArrayList<VideoObject> videos = new ArrayList<VideoObject>();
        // The playlist id is URL-encoded before being appended as a query parameter.
        JSONArray items = getItems("playlistItems?part=snippet&maxResults=50&playlistId=" + PlaylistStore2.encode(playlistId));
        for (int i = 0; i < items.length(); i++) {
            JSONObject snippet = items.optJSONObject(i).optJSONObject("snippet");
            VideoObject video = new VideoObject();
            video.setYtId(snippet.optJSONObject("resourceId").optString("videoId"));
            video.setName(snippet.optString("title"));
            video.setAuthor(snippet.optString("videoOwnerChannelTitle"));
            video.setImage(PlaylistStore2.thumbnail(snippet));
            video.setDate(snippet.optString("publishedAt"));
            videos.add(video);
        }
        return videos;
    }

    public ArrayList<ChannelObject> getSubscriptions() {
        ArrayList<ChannelObject> channels = new ArrayList<ChannelObject>();
        JSONArray items = getItems("subscriptions?part=snippet&mine=true&maxResults=50");
        for (int i = 0; i < items.length(); i++) {
            JSONObject snippet = items.optJSONObject(i).optJSONObject("snippet");
            ChannelObject channel = new ChannelObject();
            channel.setId(snippet.optJSONObject("resourceId").optString("channelId"));
            channel.setTitle(snippet.optString("title"));
            channel.setImage(PlaylistStore2.thumbnail(snippet));
            channels.add(channel);
        }
        return channels;
    }

    /**
     * Inserts the video at the end of the playlist; true when the server accepted it.
     */
    public boolean addToPlaylist(String playlistId, String videoId) {
        try {
            // Builds a body of the form
            // {"snippet":{"playlistId":…,"resourceId":{"kind":"youtube#video","videoId":…}}}. Any
            // exception, whether from building the JSON or from the network, is printed and
            // reported as false.
            JSONObject resource = new JSONObject().put("kind", "youtube#video").put("videoId", videoId);
            JSONObject snippet = new JSONObject().put("playlistId", playlistId).put("resourceId", resource);
            return post("playlistItems?part=snippet", new JSONObject().put("snippet", snippet));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * POSTs the JSON body to the API path; true when the server accepted it.
     */
    boolean post(String path, JSONObject body) throws Exception {
        Request request = new Request.Builder()
                .url(AppUtils.serviceUrl(PlaylistStore2.API_URL + path))
                .addHeader("Authorization", "Bearer " + settings.getAccessToken())
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
                .build();
        Response response = client.newCall(request).execute();
        response.close();
        // isSuccessful means a 2xx status code. The status stays readable after close because only
        // the body is released.
        return response.isSuccessful();
    }

    /**
     * The "items" of a GET on the API path, or an empty array when the request fails.
     */
    private JSONArray getItems(String path) {
        Request request = new Request.Builder()
                .url(AppUtils.serviceUrl(PlaylistStore2.API_URL + path))
                .addHeader("Authorization", "Bearer " + settings.getAccessToken())
                .build();
        try {
            Response response = client.newCall(request).execute();
            // A non-2xx status gives null, and so does a body without an "items" array. Both cases
            // fall through to the empty array below. The body is read before the response is
            // closed.
            JSONArray items = response.isSuccessful()
                    ? new JSONObject(response.body().string()).optJSONArray("items") : null;
            response.close();
            if (items != null) {
                return items;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on every failure, including exceptions, so callers simply loop zero times.
        return new JSONArray();
    }
}
