package unnamed;

import android.content.Context;

/**
 * The background task CommentFragment posts a comment with; it runs like every AsyncLoader.
 */
public class PostCommentTask extends AsyncLoader {

    public PostCommentTask(Context context) {
        super(context);
    }
}
