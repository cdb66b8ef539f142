// Stand-in for the remote services the app's own clients call (YouTube Data API v3, the search
// suggestion service, the audio catalogue, and the sign-in token, user-info and token revoke
// endpoints), which these machines cannot reach. It serves their paths from stubs/data.json and
// stubs/account.json, filtering by the query and paging; AppUtils.serviceUrl sends the app's
// requests here when the system property "listen.service" is set.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Usage: StandInServer [port] (default 8089; 0 picks a free port), from the project root so that
 * stubs/data.json is found; org.json (android-all) must be on the class path.
 */
public class StandInServer {

    private final JSONObject data;

    private StandInServer(JSONObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server on http://127.0.0.1:" + port);
    }

    /**
     * Starts the server on 127.0.0.1 and returns the port it is bound to.
     */
    public static int start(int port) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "data.json")), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        new StandInServer(data).register(server);
        server.start();
        return server.getAddress().getPort();
    }

    /**
     * Every served path is registered here.
     */
    private void register(HttpServer server) {
        server.createContext("/youtube/v3/search", handler(new Call() {
            public Object answer(HttpExchange exchange, Map<String, String> params) throws Exception {
                return searchVideos(params);
            }
        }));
        server.createContext("/complete/search", handler(new Call() {
            public Object answer(HttpExchange exchange, Map<String, String> params) throws Exception {
                return suggestions(params);
            }
        }));
        server.createContext("/tracks", handler(new Call() {
            public Object answer(HttpExchange exchange, Map<String, String> params) throws Exception {
                return tracks(params, exchange.getRequestHeaders().getFirst("Host"));
            }
        }));
        registerAccount(server);
    }

    // ---------------------------------------------------------------- YouTube Data API v3

    private JSONObject searchVideos(Map<String, String> params) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONObject related = params.containsKey("relatedToVideoId") ? find("videos", params.get("relatedToVideoId")) : null;
        for (JSONObject video : list("videos")) {
            // The q filter is only a case-insensitive substring match on the title, whereas the
            // YouTube Data API runs a full-text search that also weighs other fields.
            if (params.containsKey("q") && !contains(video.getString("title"), params.get("q"))) continue;
            if (params.containsKey("channelId") && !video.getString("channelId").equals(params.get("channelId"))) continue;
            if (params.containsKey("relatedToVideoId") && (related == null || !isRelated(related, video))) continue;
            found.add(video);
        }
        // Only order=date is applied; any other value keeps the data file's order, whereas the API
        // ranks by relevance by default and can also sort by rating, title or view count.
        if ("date".equals(params.get("order"))) {
            Collections.sort(found, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return b.optString("publishedAt").compareTo(a.optString("publishedAt"));
                }
            });
        }
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject video : found) {
            JSONObject channel = find("channels", video.getString("channelId"));
            items.add(new JSONObject()
                    .put("kind", "youtube#searchResult")
                    .put("id", new JSONObject().put("kind", "youtube#video").put("videoId", video.getString("id")))
                    .put("snippet", new JSONObject()
                            .put("publishedAt", video.getString("publishedAt"))
                            .put("channelId", video.getString("channelId"))
                            .put("title", video.getString("title"))
                            .put("description", video.getString("description"))
                            .put("thumbnails", thumbnails(video.getString("thumbnail")))
                            .put("channelTitle", channel == null ? "" : channel.getString("title"))
                            .put("liveBroadcastContent", video.getString("live"))));
        }
        return youtubePage("youtube#searchListResponse", items, params);
    }

    /** Related: another video of the same channel, or one sharing a title word of 4 or more letters. */
    private static boolean isRelated(JSONObject video, JSONObject other) throws JSONException {
        if (video.getString("id").equals(other.getString("id"))) return false;
        if (video.getString("channelId").equals(other.getString("channelId"))) return true;
        List<String> words = Arrays.asList(other.getString("title").toLowerCase(Locale.ROOT).split("\\W+"));
        for (String word : video.getString("title").toLowerCase(Locale.ROOT).split("\\W+")) {
            if (word.length() >= 4 && words.contains(word)) return true;
        }
        return false;
    }

    private JSONObject playlists(Map<String, String> params) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject playlist : list("playlists")) {
            if (!playlist.getString("channelId").equals(params.get("channelId"))) continue;
            JSONObject channel = find("channels", playlist.getString("channelId"));
            items.add(playlist(playlist, playlist.getString("channelId"), channel == null ? "" : channel.getString("title"),
                    playlist.getInt("itemCount")));
        }
        return youtubePage("youtube#playlistListResponse", items, params);
    }

    /** A youtube#playlist resource of a data file's playlist, owned by the channel given. */
    private static JSONObject playlist(JSONObject playlist, String channelId, String channelTitle, int itemCount) throws JSONException {
        return new JSONObject()
                .put("kind", "youtube#playlist")
                .put("id", playlist.getString("id"))
                .put("snippet", new JSONObject()
                        .put("publishedAt", playlist.getString("publishedAt"))
                        .put("channelId", channelId)
                        .put("title", playlist.getString("title"))
                        .put("thumbnails", thumbnails(playlist.getString("thumbnail")))
                        .put("channelTitle", channelTitle))
                .put("contentDetails", new JSONObject().put("itemCount", itemCount));
    }

    private JSONObject commentThreads(Map<String, String> params) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONObject video = find("videos", params.get("videoId"));
        JSONArray comments = video == null ? new JSONArray() : video.getJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            items.add(commentThread(video.getString("id"), comments.getJSONObject(i)));
        }
        return youtubePage("youtube#commentThreadListResponse", items, params);
    }

    /** A youtube#commentThread resource of a data file's comment on the video. */
    private static JSONObject commentThread(String videoId, JSONObject comment) throws JSONException {
        JSONObject snippet = new JSONObject()
                .put("videoId", videoId)
                .put("authorDisplayName", comment.getString("author"))
                .put("authorProfileImageUrl", comment.getString("authorProfileImageUrl"))
                .put("textDisplay", comment.getString("text"))
                .put("textOriginal", comment.getString("text"))
                .put("publishedAt", comment.getString("publishedAt"));
        return new JSONObject()
                .put("kind", "youtube#commentThread")
                .put("id", comment.getString("id"))
                .put("snippet", new JSONObject()
                        .put("videoId", videoId)
                        .put("topLevelComment", new JSONObject()
                                .put("kind", "youtube#comment")
                                .put("id", comment.getString("id"))
                                .put("snippet", snippet))
                        .put("totalReplyCount", 0));
    }

    /** One page of items by maxResults (default 5, as the API's) and pageToken (the page's offset). */
    private static JSONObject youtubePage(String kind, List<JSONObject> items, Map<String, String> params) throws JSONException {
        // Any maxResults is accepted here, whereas the API allows only 0 to 50 and answers an
        // error outside that range.
        int max = params.containsKey("maxResults") ? Integer.parseInt(params.get("maxResults")) : 5;
        // Page tokens are the decimal offset of the page's first item, unlike the API's opaque
        // tokens, which a client cannot build or read.
        int offset = params.containsKey("pageToken") ? Integer.parseInt(params.get("pageToken")) : 0;
        int end = Math.min(items.size(), offset + max);
        JSONObject page = new JSONObject()
                .put("kind", kind)
                .put("pageInfo", new JSONObject().put("totalResults", items.size()).put("resultsPerPage", max))
                .put("items", new JSONArray(items.subList(Math.min(offset, end), end)));
        if (end < items.size()) page.put("nextPageToken", String.valueOf(end));
        return page;
    }

    private static JSONObject thumbnails(String url) throws JSONException {
        JSONObject image = new JSONObject().put("url", url);
        return new JSONObject().put("default", image).put("medium", image).put("high", image);
    }

    // ---------------------------------------------------------------- search suggestions

    /** [query, [up to 10 video titles holding the query]], the suggestion service's answer. */
    private JSONArray suggestions(Map<String, String> params) throws JSONException {
        String query = params.containsKey("q") ? params.get("q") : "";
        JSONArray texts = new JSONArray();
        for (JSONObject video : list("videos")) {
            if (texts.length() < 10 && !query.isEmpty() && contains(video.getString("title"), query)) {
                texts.put(video.getString("title"));
            }
        }
        return new JSONArray().put(query).put(texts);
    }

    // ---------------------------------------------------------------- audio catalogue

    /**
     * Tracks whose title or artist holds q, limit (default 50) from offset, as
     * {collection, next_href}; stream and next addresses point back at the host asked.
     */
    private JSONObject tracks(Map<String, String> params, String host) throws JSONException {
        String query = params.containsKey("q") ? params.get("q") : "";
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject track : list("tracks")) {
            if (contains(track.getString("title"), query) || contains(track.getJSONObject("user").getString("username"), query)) {
                found.add(new JSONObject(track.toString())
                        .put("stream_url", "http://" + host + "/tracks/" + track.getLong("id") + "/stream"));
            }
        }
        int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 50;
        int offset = params.containsKey("offset") ? Integer.parseInt(params.get("offset")) : 0;
        int end = Math.min(found.size(), offset + limit);
        JSONObject page = new JSONObject()
                .put("collection", new JSONArray(found.subList(Math.min(offset, end), end)))
                .put("next_href", JSONObject.NULL);
        if (end < found.size()) {
            Map<String, String> next = new HashMap<>(params);
            next.put("offset", String.valueOf(end));
            page.put("next_href", "http://" + host + "/tracks?" + queryString(next));
        }
        return page;
    }

    // ---------------------------------------------------------------- account (sign-in, the signed-in user's YouTube data)
    //
    // The user, their playlists and subscriptions come from stubs/account.json. POST /oauth2/v4/token
    // answers the authorization_code grant (any code) and the refresh_token grant (a refresh token of
    // this server's form); a bearer token is valid when it has this server's access-token form, so a
    // stored token still works after a restart. POST /o/oauth2/revoke?token= forgets a token of this
    // server's form: a later refresh or API call with it is refused. Inserted playlist items and posted comments are kept
    // in memory (posted comments in data.json's video, where commentThreads reads them).

    private static final String ACCESS_PREFIX = "standin-access-";
    private static final String REFRESH_PREFIX = "standin-refresh-";
    private JSONObject account;
    private int postedComments;
    private final java.util.Set<String> revoked = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

    private void registerAccount(HttpServer server) {
        try {
            account = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "account.json")), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/oauth2/v4/token", handler(new Call() {
            public Object answer(HttpExchange exchange, Map<String, String> params) throws Exception {
                return token(parse(body(exchange)));
            }
        }));
        server.createContext("/o/oauth2/revoke", handler(new Call() {
            public Object answer(HttpExchange exchange, Map<String, String> params) throws Exception {
                String token = String.valueOf(params.get("token"));
                boolean known = token.startsWith(ACCESS_PREFIX) || token.startsWith(REFRESH_PREFIX);
                // Only the exact token given is refused afterwards, whereas Google's revoke
                // endpoint also revokes the refresh token paired with a revoked access token.
                if (!known || !revoked.add(token)) throw new Refused(400, "invalid_token");
                return new JSONObject();
            }
        }));
        server.createContext("/oauth2/v3/userinfo", handler(new Call() {
            public Object answer(HttpExchange exchange, Map<String, String> params) throws Exception {
                requireToken(exchange);
                return account.getJSONObject("user");
            }
        }));
        // playlists and commentThreads are also read without sign-in: those requests go to
        // playlists() and commentThreads() above.
        server.createContext("/youtube/v3/playlists", handler(new Call() {
            public Object answer(HttpExchange exchange, Map<String, String> params) throws Exception {
                if (!params.containsKey("mine")) return playlists(params);
                requireToken(exchange);
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject playlist : myPlaylists()) items.add(myPlaylist(playlist));
                return youtubePage("youtube#playlistListResponse", items, params);
            }
        }));
        server.createContext("/youtube/v3/commentThreads", handler(new Call() {
            public Object answer(HttpExchange exchange, Map<String, String> params) throws Exception {
                if (!"POST".equals(exchange.getRequestMethod())) return commentThreads(params);
                requireToken(exchange);
                return addComment(new JSONObject(body(exchange)).getJSONObject("snippet"));
            }
        }));
        server.createContext("/youtube/v3/playlistItems", handler(new Call() {
            public Object answer(HttpExchange exchange, Map<String, String> params) throws Exception {
                requireToken(exchange);
                if ("POST".equals(exchange.getRequestMethod())) {
                    return addPlaylistItem(new JSONObject(body(exchange)).getJSONObject("snippet"));
                }
                return playlistItems(params);
            }
        }));
        server.createContext("/youtube/v3/subscriptions", handler(new Call() {
            public Object answer(HttpExchange exchange, Map<String, String> params) throws Exception {
                requireToken(exchange);
                List<JSONObject> items = new ArrayList<>();
                JSONArray ids = account.getJSONArray("subscriptions");
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject channel = find("channels", ids.getString(i));
                    items.add(new JSONObject()
                            .put("kind", "youtube#subscription")
                            .put("id", "sub-" + channel.getString("id"))
                            .put("snippet", new JSONObject()
                                    .put("title", channel.getString("title"))
                                    .put("description", "")
                                    .put("channelId", account.getString("channelId"))
                                    .put("resourceId", new JSONObject().put("kind", "youtube#channel").put("channelId", channel.getString("id")))
                                    .put("thumbnails", thumbnails(channel.getString("thumbnail")))));
                }
                return youtubePage("youtube#subscriptionListResponse", items, params);
            }
        }));
    }

    /** The token endpoint's answer to the form fields of one request. */
    private JSONObject token(Map<String, String> form) throws Exception {
        String grant = String.valueOf(form.get("grant_type"));
        JSONObject answer = new JSONObject()
                .put("access_token", ACCESS_PREFIX + java.util.UUID.randomUUID())
                .put("expires_in", 3600)
                .put("token_type", "Bearer");
        // Any non-empty code is accepted, and accepted again on reuse, unlike an OAuth 2.0 token
        // endpoint, which accepts only a code it issued, once, for the same client and redirect
        // URI.
        if (grant.equals("authorization_code") && form.containsKey("code") && !form.get("code").isEmpty()) {
            return answer.put("refresh_token", REFRESH_PREFIX + java.util.UUID.randomUUID());
        }
        String refresh = String.valueOf(form.get("refresh_token"));
        if (grant.equals("refresh_token") && refresh.startsWith(REFRESH_PREFIX) && !revoked.contains(refresh)) {
            return answer;
        }
        throw new Refused(400, grant.equals("authorization_code") || grant.equals("refresh_token") ? "invalid_grant" : "unsupported_grant_type");
    }

    private List<JSONObject> myPlaylists() throws JSONException {
        return objects(account.getJSONArray("playlists"));
    }

    private JSONObject myPlaylist(JSONObject playlist) throws JSONException {
        return playlist(playlist, account.getString("channelId"), account.getJSONObject("user").getString("name"),
                playlist.getJSONArray("videos").length());
    }

    /**
     * The videos of one of the user's playlists, or of a channel's playlist in data.json (the first
     * itemCount videos of its channel).
     */
    private JSONObject playlistItems(Map<String, String> params) throws Exception {
        String playlistId = String.valueOf(params.get("playlistId"));
        List<JSONObject> videos = new ArrayList<>();
        String ownerId = account.getString("channelId");
        String ownerTitle = account.getJSONObject("user").getString("name");
        JSONObject mine = null;
        for (JSONObject playlist : myPlaylists()) {
            if (playlist.getString("id").equals(playlistId)) mine = playlist;
        }
        if (mine != null) {
            JSONArray ids = mine.getJSONArray("videos");
            for (int i = 0; i < ids.length(); i++) videos.add(find("videos", ids.getString(i)));
        } else {
            JSONObject playlist = find("playlists", playlistId);
            if (playlist == null) throw new Refused(404, "playlistNotFound");
            ownerId = playlist.getString("channelId");
            ownerTitle = find("channels", ownerId).getString("title");
            for (JSONObject video : list("videos")) {
                if (video.getString("channelId").equals(ownerId) && videos.size() < playlist.getInt("itemCount")) videos.add(video);
            }
        }
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject video : videos) {
            items.add(playlistItem(playlistId, items.size(), video, ownerId, ownerTitle));
        }
        return youtubePage("youtube#playlistItemListResponse", items, params);
    }

    private JSONObject playlistItem(String playlistId, int position, JSONObject video, String ownerId, String ownerTitle) throws JSONException {
        return new JSONObject()
                .put("kind", "youtube#playlistItem")
                .put("id", playlistId + "-" + position)
                .put("snippet", new JSONObject()
                        .put("publishedAt", video.getString("publishedAt"))
                        .put("channelId", ownerId)
                        .put("title", video.getString("title"))
                        .put("description", video.getString("description"))
                        .put("thumbnails", thumbnails(video.getString("thumbnail")))
                        .put("channelTitle", ownerTitle)
                        .put("playlistId", playlistId)
                        .put("position", position)
                        .put("resourceId", new JSONObject().put("kind", "youtube#video").put("videoId", video.getString("id")))
                        .put("videoOwnerChannelId", video.getString("channelId"))
                        .put("videoOwnerChannelTitle", find("channels", video.getString("channelId")).getString("title")));
    }

    /** Appends the video of the snippet to one of the user's playlists. */
    private JSONObject addPlaylistItem(JSONObject snippet) throws Exception {
        String playlistId = snippet.getString("playlistId");
        JSONObject video = find("videos", snippet.getJSONObject("resourceId").getString("videoId"));
        if (video == null) throw new Refused(404, "videoNotFound");
        for (JSONObject playlist : myPlaylists()) {
            if (playlist.getString("id").equals(playlistId)) {
                JSONArray ids = playlist.getJSONArray("videos");
                ids.put(video.getString("id"));
                return playlistItem(playlistId, ids.length() - 1, video, account.getString("channelId"),
                        account.getJSONObject("user").getString("name"));
            }
        }
        throw new Refused(403, "playlistItemsNotAccessible");
    }

    /** Puts the user's comment first on the video, where commentThreads() reads it. */
    private JSONObject addComment(JSONObject snippet) throws Exception {
        JSONObject video = find("videos", snippet.getString("videoId"));
        if (video == null) throw new Refused(404, "videoNotFound");
        String text = snippet.getJSONObject("topLevelComment").getJSONObject("snippet").optString("textOriginal").trim();
        if (text.isEmpty()) throw new Refused(400, "commentTextRequired");
        JSONObject user = account.getJSONObject("user");
        JSONObject comment = new JSONObject()
                .put("id", video.getString("id") + "-posted-" + (++postedComments))
                .put("author", user.getString("name"))
                .put("authorProfileImageUrl", user.getString("picture"))
                .put("text", text)
                .put("publishedAt", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
        JSONArray comments = new JSONArray().put(comment);
        JSONArray old = video.getJSONArray("comments");
        for (int i = 0; i < old.length(); i++) comments.put(old.get(i));
        video.put("comments", comments);
        return commentThread(video.getString("id"), comment);
    }

    private void requireToken(HttpExchange exchange) throws Refused {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Access tokens are checked only by their prefix and the revoked set, so they never expire
        // despite the expires_in of 3600 in the token answer, unlike Google, which rejects an
        // access token after its lifetime.
        if (authorization == null || !authorization.startsWith("Bearer " + ACCESS_PREFIX)
                || revoked.contains(authorization.substring("Bearer ".length()))) {
            throw new Refused(401, "Invalid Credentials");
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private interface Call {
        Object answer(HttpExchange exchange, Map<String, String> params) throws Exception;
    }

    /** An answer with an HTTP error status and {"error": reason}. */
    private static class Refused extends Exception {
        final int status;

        Refused(int status, String reason) {
            super(reason);
            this.status = status;
        }
    }

    private static HttpHandler handler(final Call call) {
        return new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                int status = 200;
                try {
                    body = call.answer(exchange, parse(exchange.getRequestURI().getRawQuery())).toString().getBytes(StandardCharsets.UTF_8);
                } catch (Refused e) {
                    status = e.status;
                    body = ("{\"error\":" + JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    status = 400;
                    body = ("{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        };
    }

    // ---------------------------------------------------------------- plumbing

    private List<JSONObject> list(String name) throws JSONException {
        return objects(data.getJSONArray(name));
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) items.add(array.getJSONObject(i));
        return items;
    }

    private JSONObject find(String name, String id) throws JSONException {
        for (JSONObject item : list(name)) {
            if (item.getString("id").equals(id)) return item;
        }
        return null;
    }

    private static boolean contains(String text, String query) {
        return text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    private static Map<String, String> parse(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static String queryString(Map<String, String> params) throws JSONException {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
