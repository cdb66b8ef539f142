/*
 * Every list method builds a path and calls readPage, which keeps one shared cursor: the last list
 * URL, its next-page token and its total. A method that passes a path starts a new list and resets
 * that state. The loadMore and getNext methods pass null to fetch the next page of whichever list
 * was started last, whatever its kind. The readers turn the items into VideoObject, PlaylistObject
 * or Comment values and return an empty list, never null. Requests block, so callers run them off
 * the main thread.
 */
package unnamed;

import android.content.Context;

import com.renrotix.listen.model.PlaylistObject;
import com.renrotix.listen.model.VideoObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The app's YouTube Data API v3 client: video search, a channel's videos and playlists, related
 * videos and comments, each paged by the next-page token of the last list read; and search
 * suggestions. HttpRequester sends every address through AppUtils.serviceUrl.
 */
public class PlaylistStore2 {

    static final String API_URL = "https://www.googleapis.com/youtube/v3/";
    private static final String SUGGEST_URL = "https://suggestqueries.google.com/complete/search?client=firefox&ds=yt&q=";
    private static final int PAGE_SIZE = 20;

    /**
     * Read once from AppSettings at construction, so a key changed later needs a new instance.
     */
    private final String apiKey;
    /** The last list request without its page token; the next page adds nextPageToken to it. */
    private String listUrl;
    /**
     * Shared by all list kinds, so starting a search while paging comments loses the comment
     * token.
     */
    private String nextPageToken;
    /**
     * The pageInfo.totalResults of the last page read, reset to 0 when a new list starts.
     */
    private int totalResults;

    public PlaylistStore2(Context context) {
        apiKey = new AppSettings(context).getApiKey();
    }

    public static ArrayList<SearchSuggestion> getSuggestions(String query) {
        ArrayList<SearchSuggestion> suggestions = new ArrayList<>();
        // Any exception while requesting or parsing is caught, so the caller gets an empty list,
        // or the suggestions read before the error.
        try {
            // The answer is [query, [suggestion, ...]].
            JSONArray texts = new JSONArray(HttpRequester.request(SUGGEST_URL + encode(query), null)).getJSONArray(1);
            for (int i = 0; i < texts.length(); i++) {
                suggestions.add(new SearchSuggestion(texts.getString(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return suggestions;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public ArrayList<VideoObject> searchVideos(String query) {
        return readVideos("search?part=snippet&type=video&q=" + encode(query));
    }

    /**
     * Same call as the other loadMore methods: each fetches the next page of the last list
     * started, which need not be a search.
     */
    public ArrayList<VideoObject> loadMoreVideos() {
        return readVideos(null);
    }

    public ArrayList<VideoObject> getChannelVideos(String channelId) {
        return readVideos("search?part=snippet&type=video&order=date&channelId=" + encode(channelId));
    }

    public ArrayList<VideoObject> loadMoreChannelVideos() {
        return readVideos(null);
    }

    public ArrayList<VideoObject> getRelatedVideos(String videoId) {
        return readVideos("search?part=snippet&type=video&relatedToVideoId=" + encode(videoId));
    }

    public ArrayList<VideoObject> loadMoreRelatedVideos() {
        return readVideos(null);
    }

    public ArrayList<PlaylistObject> getChannelPlaylists(String channelId) {
        return readPlaylists("playlists?part=snippet,contentDetails&channelId=" + encode(channelId));
    }

    public ArrayList<PlaylistObject> getNextPlaylists() {
        return readPlaylists(null);
    }

    /**
     * The first page of a video's comment threads. The list request needs only the video; userId is
     * not sent.
     */
    public ArrayList<Comment> getComments(String videoId, String userId) {
        return readComments("commentThreads?part=snippet&textFormat=plainText&videoId=" + encode(videoId));
    }

    public ArrayList<Comment> getMoreComments() {
        return readComments(null);
    }

    /**
     * The token of the next comment page, null once the last page is read.
     */
    public String getNextCommentPageToken() {
        return nextPageToken;
    }

    /**
     * Reads the first page of the list at path, or with a null path the next page of the last list.
     * Returns null when there is no next page or the request fails.
     */
    private JSONArray readPage(String path) {
        if (path != null) {
            // Example: the path search?part=snippet&type=video&q=cats becomes API_URL plus that
            // path, &maxResults=20 and &key= with the encoded key. The token is cleared so one
            // from an older list is never appended.
            listUrl = API_URL + path + "&maxResults=" + PAGE_SIZE + "&key=" + encode(apiKey);
            nextPageToken = null;
            totalResults = 0;
        } else if (nextPageToken == null) {
            // The last page was already read, or no list was started: no request is made, and the
            // reader gets an empty list.
            return null;
        }
        try {
            // The first page uses listUrl as built; later pages add &pageToken= and the encoded
            // token, so listUrl itself never holds a token.
            String url = path != null ? listUrl : listUrl + "&pageToken=" + encode(nextPageToken);
            JSONObject page = new JSONObject(HttpRequester.request(url, null));
            // The null default turns a missing field into null, which ends paging. When a request
            // fails this line isn't reached and the old token stays, so the next call retries the
            // same page.
            nextPageToken = page.optString("nextPageToken", null);
            // Read after the token, so a page missing pageInfo still updates the token but returns
            // null.
            totalResults = page.getJSONObject("pageInfo").getInt("totalResults");
            return page.getJSONArray("items");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private ArrayList<VideoObject> readVideos(String path) {
        ArrayList<VideoObject> videos = new ArrayList<>();
        JSONArray items = readPage(path);
        try {
            // A null items (no page, or a failed request) skips the loop. A malformed item stops
            // the loop and keeps the videos read before it.
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject snippet = item.getJSONObject("snippet");
                VideoObject video = new VideoObject();
                video.setYtId(item.getJSONObject("id").getString("videoId"));
                video.setName(snippet.getString("title"));
                video.setAuthor(snippet.getString("channelTitle"));
                video.setImage(thumbnail(snippet));
                video.setDate(snippet.getString("publishedAt"));
                // optString gives an empty string when the field is absent.
                video.setLive(snippet.optString("liveBroadcastContent"));
                videos.add(video);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videos;
    }

    private ArrayList<PlaylistObject> readPlaylists(String path) {
        ArrayList<PlaylistObject> playlists = new ArrayList<>();
        JSONArray items = readPage(path);
        try {
            for (int i = 0; items != null && i < items.length(); i++) {
                playlists.add(playlist(items.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return playlists;
    }

    private ArrayList<Comment> readComments(String path) {
        ArrayList<Comment> comments = new ArrayList<>();
        JSONArray items = readPage(path);
        try {
            for (int i = 0; items != null && i < items.length(); i++) {
                // Only each thread's top-level comment is read; replies are not.
                JSONObject snippet = items.getJSONObject(i).getJSONObject("snippet")
                        .getJSONObject("topLevelComment").getJSONObject("snippet");
                Comment comment = new Comment();
                comment.setAuthor(snippet.getString("authorDisplayName"));
                // optString, so a missing avatar gives an empty string instead of ending the page.
                comment.setAvatarUrl(snippet.optString("authorProfileImageUrl"));
                comment.setText(snippet.getString("textDisplay"));
                comment.setDate(snippet.getString("publishedAt"));
                comments.add(comment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return comments;
    }

    /** A playlist of a "playlists" list answer. */
    static PlaylistObject playlist(JSONObject item) {
        JSONObject snippet = item.optJSONObject("snippet");
        PlaylistObject playlist = new PlaylistObject();
        playlist.setId(item.optString("id"));
        playlist.setTitle(snippet.optString("title"));
        playlist.setImage(thumbnail(snippet));
        JSONObject details = item.optJSONObject("contentDetails");
        // A playlist without contentDetails counts 0 videos.
        playlist.setItemCount(details == null ? 0 : details.optInt("itemCount"));
        return playlist;
    }

    /** The medium thumbnail's address, or null when the snippet has none. */
    static String thumbnail(JSONObject snippet) {
        JSONObject thumbnails = snippet.optJSONObject("thumbnails");
        JSONObject medium = thumbnails == null ? null : thumbnails.optJSONObject("medium");
        return medium == null ? null : medium.optString("url");
    }

    static String encode(String value) {
        try {
            // Form-encodes a query value: spaces become +, so q=red hot becomes q=red+hot.
            return URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is a required charset on the platform, so this branch isn't expected to run.
            throw new IllegalStateException(e);
        }
    }
}
