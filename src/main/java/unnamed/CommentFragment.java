package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrotix.listen.R;
import com.renrotix.listen.model.VideoObject;

import java.util.ArrayList;

/**
 * Shows the comments of one video, loads further pages while scrolling, and has an input box for
 * posting a new comment.
 */
public class CommentFragment extends Fragment {

    private ArrayList<Comment> comments;
    private CommentAdapter commentAdapter;
    private PlaylistStore2 commentStore;
    private CommentPoster commentPoster;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    AsyncLoader loadTask;
    private int lastVisiblePosition;
    private int totalItemCount;
    /**
     * True from the moment the placeholder row is added until the next page or a reload arrives.
     * While it is set, the scroll listener returns early, so only one page request runs at a time.
     */
    private boolean loading;
    /**
     * Rows left before the end that trigger the next page. With 40 items and the last visible
     * position at 35, 40 <= 35 + 5, so a page is requested.
     */
    private int loadThreshold = 5;
    private AppSettings prefs;
    private boolean viewsReady = false;
    private View emptyView;
    private TextView emptyText;
    private Activity activity;
    private VideoObject video;
    private EditText commentInput;
    private ImageView sendButton;
    private ColorTheme theme;
    private InputMethodManager inputMethodManager;

    /**
     * The video is stored under "object", which is the key onCreateView reads back.
     */
    public static CommentFragment newInstance(VideoObject object) {
        Bundle args = new Bundle();
        args.putParcelable("object", object);
        CommentFragment fragment = new CommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comment_fragment, container, false);
        activity = getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            video = arguments.getParcelable("object");
        }
        prefs = new AppSettings(activity);
        commentStore = new PlaylistStore2(activity);
        commentPoster = new CommentPoster(activity);
        commentAdapter = new CommentAdapter(activity);
        theme = prefs.getColorTheme();
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews(view);
        loadComments();
        registerReceiver();
        return view;
    }

    protected void initViews(View view) {
        comments = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // Load the next page once the end of the list comes near
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Count and position are still refreshed during a load; only the page trigger is
                // skipped.
                if (loading) {
                    return;
                }
                if (totalItemCount <= (lastVisiblePosition + loadThreshold)) {
                    if (commentStore == null) {
                        return;
                    }
                    // Paging only starts while the store has a next comment page. Otherwise no
                    // placeholder is added and loading stays false.
                    if (commentStore.getNextCommentPageToken() == null) {
                        return;
                    }
                    // A null entry is the loading row. loadMoreComments removes the last element,
                    // so this must be the last entry when the page arrives.
                    comments.add(null);
                    commentAdapter.notifyItemInserted(comments.size() - 1);

                    // Set before the request so that scroll events arriving meanwhile return
                    // early.
                    loading = true;
                    loadMoreComments();
                }
            }
        });
        commentAdapter.setOnItemClickListener(new CommentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        recyclerView.setAdapter(commentAdapter);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        emptyView = view.findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);
        emptyText = (TextView) view.findViewById(R.id.txt_empty);
        emptyText.setText("No result");
        commentInput = (EditText) view.findViewById(R.id.edit_text);
        AppUtils.tintEditText(commentInput, theme.getAccentColor());
        Drawable bgrDrawable = commentInput.getBackground();
        // mutate() gives this field its own drawable state, so the accent filter does not reach
        // other views sharing the same background.
        bgrDrawable.mutate().setColorFilter(theme.getAccentColor(), PorterDuff.Mode.SRC_ATOP);

        sendButton = (ImageView) view.findViewById(R.id.btn_send);
        sendButton.setColorFilter(theme.getAccentColor());
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String commentText = commentInput.getText().toString();
                // Only an empty string is rejected; whitespace-only text is still posted.
                if (TextUtils.isEmpty(commentText)) {
                    Toast.makeText(activity, "Comment can not be empty", Toast.LENGTH_SHORT).show();
                } else {
                    postComment(commentText);
                }
            }
        });
        viewsReady = true;
    }

    /**
     * Does nothing before initViews has run. Any running load, including a page load, is cancelled
     * first.
     */
    private void loadComments() {
        if (viewsReady) {
            progressBar.setVisibility(View.VISIBLE);
            if (loadTask != null) {
                loadTask.cancel();
            }
            loadTask = new AsyncLoader(activity) {
                @Override
                protected void doInBackground() {
                    // The result replaces the whole list, including any placeholder row.
                    comments = commentStore.getComments(video.getYtId(), prefs.getUserId());
                }

                @Override
                protected void onPostExecute() {
                    super.onPostExecute();
                    progressBar.setVisibility(View.GONE);
                    // A page load cancelled by this reload never cleared the flag.
                    loading = false;
                    commentAdapter.setComments(comments);
                    if(comments.size() > 0){
                        emptyView.setVisibility(View.GONE);
                    }else{
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            };
            loadTask.start();
        }
    }

    /**
     * Cancels the current load, whether it is a first load or a page load.
     */
    private void loadMoreComments() {
        if (loadTask != null) {
            loadTask.cancel();
        }
        loadTask = new AsyncLoader(activity) {
            ArrayList<Comment> moreComments = new ArrayList<>();

            @Override
            protected void doInBackground() {
                moreComments = commentStore.getMoreComments();
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                loading = false;
                // Drop the loading placeholder added by the scroll listener
                comments.remove(comments.size() - 1);
                // After the removal, size() equals the placeholder's old index. For example, 21
                // entries become 20 and position 20 is notified.
                commentAdapter.notifyItemRemoved(comments.size());
                commentAdapter.appendComments(moreComments);
            }
        };
        loadTask.start();
    }

    private void postComment(final String text){
        // The text is already held in the parameter, so the input can be cleared and the keyboard
        // hidden before the send starts.
        commentInput.setText("");
        inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        AppUtils.showToast(activity, "Waiting, Your comments is being post");
        new PostCommentTask(activity){
            boolean success = false;
            @Override
            protected void doInBackground() {
                success = commentPoster.send(video.getYtId(), text);
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                if(success){
                    // commentReceiver in this fragment listens for this action and reloads the
                    // list.
                    activity.sendBroadcast(new Intent("action.floating.music.add.comment.success"));
                    AppUtils.showToast(activity, "Add comment successed");
                }else{
                    AppUtils.showToast(activity, "Add comment failed");
                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(loadTask != null){
            loadTask.cancel();
        }
        // Pairs with registerReceiver() in onCreateView.
        activity.unregisterReceiver(commentReceiver);
    }

    /**
     * Swaps the video and reloads; the reload is skipped if the views are not built yet.
     */
    public void setVideo(VideoObject video) {
        this.video = video;
        loadComments();
    }

    private BroadcastReceiver commentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.floating.music.add.comment.success")) {
                // The list is reloaded one second after the success broadcast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadComments();
                    }
                }, 1000);
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.floating.music.add.comment.success");
        getActivity().registerReceiver(commentReceiver, filter);
    }
}
