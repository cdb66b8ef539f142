package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Posts a top-level comment on a video as the signed-in user.
 */
public class CommentPoster {

    private final YoutubeClient client;

    public CommentPoster(Context context) {
        client = new YoutubeClient(context);
    }

    /**
     * True when the server accepted the comment.
     */
    public boolean send(String videoId, String text) {
        try {
            JSONObject comment = new JSONObject().put("snippet", new JSONObject().put("textOriginal", text));
            JSONObject snippet = new JSONObject().put("videoId", videoId).put("topLevelComment", comment);
            return client.post("commentThreads?part=snippet", new JSONObject().put("snippet", snippet));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
