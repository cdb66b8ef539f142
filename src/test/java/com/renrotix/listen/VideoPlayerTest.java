/*
 * Robolectric tests of the floating player and of the screens that start it. A test plays one of
 * three made-up videos through AppUtils.playVideos, search or the info screen, then presses or
 * drags views in the player. The player lives in overlay windows, so its views are found through
 * the shadow window manager rather than an activity. Checks read the URL last loaded into the
 * player's WebView, the history order in VideoManager, the floating state and ad counter in
 * AppSettings, and recorded broadcasts.
 */
package com.renrotix.listen;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.renrotix.listen.model.PlaylistObject;
import com.renrotix.listen.model.VideoObject;
import com.renrotix.listen.ui.VideoInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;

import unnamed.AppSettings;
import unnamed.AppUtils;
import unnamed.CommentFragment;
import unnamed.PlaylistEntry;
import unnamed.RelatedVideosFragment;
import unnamed.VideoAdapter;
import unnamed.VideoListFragment;
import unnamed.VideoManager;
import unnamed.VideoPlaylistStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    private AndroidHost host;
    private Application app;
    private AppSettings settings;
    private MainActivity main;
    private final ArrayList<VideoObject> videos = new ArrayList<>();

    @After
    public void settle() throws InterruptedException {
        AndroidHost.settle();
    }

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
        app = RuntimeEnvironment.getApplication();
        settings = new AppSettings(app);
        // Clears history so that getHistoryVideos().get(0) in these tests is always a video played
        // in the same test.
        VideoHistoryTest.clearHistory(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.runStartedServices();
        videos.add(video("sv-video-01", "Quiet Skyline (Session)"));
        videos.add(video("sv-video-02", "Wild Avenue (Session)"));
        videos.add(video("sv-video-03", "Silver Meadow (Live)"));
    }

    static VideoObject video(String id, String name) {
        VideoObject video = new VideoObject();
        video.setYtId(id);
        video.setName(name);
        return video;
    }

    /**
     * Depth-first search: each fragment is checked before its own child fragments, and the first
     * match in manager order wins. Gives null when no fragment at any depth matches.
     */
    static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : fragment(f.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Scrolls, then idles, so the RecyclerView lays out the row; a row that is not laid out gives
     * a null holder and the call throws. In the info tests, bringing the last row into view this
     * way is what makes a list load its next page.
     */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void play(int position) {
        AppUtils.playVideos(main, videos, position);
        host.runStartedServices();
    }

    /** The view with this id in the overlay windows, null if none shows it. */
    static View find(int id) {
        ShadowWindowManagerImpl windows = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            if (window.findViewById(id) != null) return window.findViewById(id);
        }
        return null;
    }

    static String url() {
        // Throws when no player WebView is showing, since find then gives null.
        return shadowOf((WebView) find(R.id.web_view)).getLastLoadedUrl();
    }

    private void click(int id) {
        find(id).performClick();
        // Services started by the press are run before the caller asserts.
        host.runStartedServices();
    }

    /**
     * Looks through every broadcast recorded since the test began, not only the latest.
     */
    private boolean sent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return true;
        }
        return false;
    }

    private void touch(View view, int action, float y) {
        // Down time and event time are both 0 and x is fixed at 100; only y varies. Idling after
        // each event lets posted colour or visibility changes land before the asserts.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int color(int id) {
        // Works only for views whose background is a ColorDrawable; any other background throws.
        return ((ColorDrawable) find(id).getBackground()).getColor();
    }

    @Test
    public void tapOnSearchResultPlaysItAndRecordsIt() throws Exception {
        main.findViewById(R.id.ll_bottom_search).performClick();
        EditText bar = (EditText) main.findViewById(R.id.search_bar_text);
        bar.setText("Skyline");
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) fragment(main.getSupportFragmentManager(), VideoListFragment.class)
                .getView().findViewById(R.id.recycler_view);
        AndroidHost.waitFor(() -> list.getAdapter().getItemCount() > 0);
        row(list, 0).performClick();
        host.runStartedServices();
        // The expected address is built from the listen.service system property, so the test
        // follows whatever service that property names.
        assertEquals(System.getProperty("listen.service") + "/embed/sv-video-01", url());
        assertEquals("Quiet Skyline (Session)", new VideoManager(app).getHistoryVideos().get(0).getName());
        // The tests see state 1 while a video floats, 2 after full screen and 0 after close.
        assertEquals(1, settings.getFloatingState());
    }

    @Test
    public void nextAndPreviousPlayTheNeighboursAndWrapAround() {
        play(0);
        // From index 0, previous wraps to the last video (03), and next from 03 wraps back to 01.
        click(R.id.btn_previous);
        assertTrue(url().endsWith("/embed/sv-video-03"));
        click(R.id.btn_next);
        assertTrue(url().endsWith("/embed/sv-video-01"));
        click(R.id.btn_next);
        assertTrue(url().endsWith("/embed/sv-video-02"));
        click(R.id.btn_previous);
        assertTrue(url().endsWith("/embed/sv-video-01"));
        // History is most recent first: 01 was played last, 02 just before it.
        assertEquals("sv-video-01", new VideoManager(app).getHistoryVideos().get(0).getYtId());
        assertEquals("sv-video-02", new VideoManager(app).getHistoryVideos().get(1).getYtId());
    }

    @Test
    public void closeRemovesPlayerAndAsksForTheBackAd() {
        play(0);
        click(R.id.btn_close);
        assertNull(find(R.id.web_view));
        assertEquals(0, settings.getFloatingState());
        // Closing also sends the back-player ad broadcast and counts one back ad in settings.
        assertTrue(sent("action.myz.INTENT_SHOW_ADS_BACK_PLAYER"));
        assertEquals(1, settings.getBackAdShown());
    }

    @Test
    public void backWithFullScreenPlayerShowsTheFloatingPlayer() {
        play(0);
        click(R.id.btn_full_screen);
        assertEquals(2, settings.getFloatingState());
        // Back from full screen (state 2) sends the float-show broadcast and returns to state 1
        // with the WebView visible.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent("action.myz.INTENT_FLOAT_SHOW"));
        assertEquals(1, settings.getFloatingState());
        assertTrue(find(R.id.web_view).isShown());
    }

    @Test
    public void dragOntoDismissZoneClosesPlayer() {
        play(0);
        View drag = find(R.id.view_drag);
        // The dismiss zone is the parent of the top target; it is expected to be hidden until a
        // drag starts.
        View zone = (View) find(R.id.view_top).getParent();
        int normal = color(R.id.view_top);
        // Pressing at y = 200 shows the zone. Moving to y = 20, near the top edge, gives the top
        // target floating_bg_focus while the bottom target keeps its normal colour.
        touch(drag, MotionEvent.ACTION_DOWN, 200);
        assertEquals(View.VISIBLE, zone.getVisibility());
        touch(drag, MotionEvent.ACTION_MOVE, 20);
        assertEquals(app.getResources().getColor(R.color.floating_bg_focus), color(R.id.view_top));
        assertEquals(normal, color(R.id.view_bottom));
        // Releasing over the highlighted top target hides the zone and closes the player, leaving
        // state 0.
        touch(drag, MotionEvent.ACTION_UP, 20);
        assertEquals(View.GONE, zone.getVisibility());
        assertNull(find(R.id.web_view));
        assertEquals(0, settings.getFloatingState());
    }

    @Test
    public void dragReleasedOutsideTheZoneKeepsPlayer() {
        play(0);
        View drag = find(R.id.view_drag);
        int normal = color(R.id.view_bottom);
        // Five pixels above the bottom edge of the screen, over the bottom target.
        int bottom = app.getResources().getDisplayMetrics().heightPixels - 5;
        touch(drag, MotionEvent.ACTION_DOWN, 200);
        touch(drag, MotionEvent.ACTION_MOVE, bottom);
        assertEquals(app.getResources().getColor(R.color.floating_bg_focus), color(R.id.view_bottom));
        // Moving back to y = 250 removes the highlight. The release there hides the zone but keeps
        // the player open, in state 1.
        touch(drag, MotionEvent.ACTION_MOVE, 250);
        assertEquals(normal, color(R.id.view_bottom));
        touch(drag, MotionEvent.ACTION_UP, 250);
        assertEquals(View.GONE, ((View) find(R.id.view_top).getParent()).getVisibility());
        assertTrue(find(R.id.web_view) != null);
        assertEquals(1, settings.getFloatingState());
    }

    @Test
    public void addButtonsOpenThePlaylistDialogs() {
        // One local playlist is created and one YouTube playlist is stored in settings, so each
        // dialog has a known entry.
        new VideoPlaylistStore(app).addPlaylist("Road trip");
        PlaylistObject youtube = new PlaylistObject();
        youtube.setId("yt-list");
        youtube.setTitle("On YouTube");
        ArrayList<PlaylistObject> youtubeLists = new ArrayList<>();
        youtubeLists.add(youtube);
        settings.setYoutubePlaylists(youtubeLists);
        play(0);
        click(R.id.btn_add_youtube);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("On YouTube", dialog.getListView().getAdapter().getItem(0));
        click(R.id.btn_add_playlist);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The new local playlist is expected as the dialog's last item; other entries may come
        // before it.
        int last = dialog.getListView().getAdapter().getCount() - 1;
        assertEquals("Road trip", dialog.getListView().getAdapter().getItem(last));
        // Choosing that item adds the playing video to the playlist; the playlist's id is taken
        // from the last entry getPlaylists returns.
        dialog.getListView().performItemClick(null, last, 0);
        ArrayList<PlaylistEntry> lists = new VideoPlaylistStore(app).getPlaylists();
        int id = lists.get(lists.size() - 1).getId();
        assertEquals("sv-video-01", new VideoManager(app).getPlaylistVideos(id).get(0).getYtId());
    }

    private VideoInfoActivity openInfo() {
        play(0);
        click(R.id.btn_info);
        // Pressing btn_info may also start other activities. Intents with no component, or with
        // another class, are skipped until VideoInfoActivity's. If none is found,
        // getNextStartedActivity gives null and the loop throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent.getComponent() == null
                || !VideoInfoActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        // Builds the screen from the captured intent so that it gets the same extras.
        return Robolectric.buildActivity(VideoInfoActivity.class, intent).setup().get();
    }

    private static RecyclerView list(VideoInfoActivity info, Class<? extends Fragment> page) {
        return (RecyclerView) fragment(info.getSupportFragmentManager(), page).getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void infoShowsRelatedVideosAndCommentsPageByPage() throws Exception {
        VideoInfoActivity info = openInfo();
        RecyclerView related = list(info, RelatedVideosFragment.class);
        RecyclerView comments = list(info, CommentFragment.class);
        // The first page holds 20 rows in each list.
        AndroidHost.waitFor(() -> related.getAdapter().getItemCount() == 20 && comments.getAdapter().getItemCount() == 20);
        assertEquals(20, related.getAdapter().getItemCount());
        assertEquals(20, comments.getAdapter().getItemCount());
        // Bringing row 19, the last, into view loads one more page: related grows by 17 to 37,
        // comments by 5 to 25.
        row(related, 19);
        row(comments, 19);
        AndroidHost.waitFor(() -> related.getAdapter().getItemCount() == 37 && comments.getAdapter().getItemCount() == 25);
        assertEquals(37, related.getAdapter().getItemCount());
        assertEquals(25, comments.getAdapter().getItemCount());
        // Showing the new last rows loads nothing more, so both lists have reached their end.
        row(related, 36);
        row(comments, 24);
        assertEquals(37, related.getAdapter().getItemCount());
        assertEquals(25, comments.getAdapter().getItemCount());
        // The id is read before the tap, so the URL check needs no fixed value.
        String id = ((VideoAdapter) related.getAdapter()).getItems().get(36).getYtId();
        row(related, 36).performClick();
        host.runStartedServices();
        assertTrue(url().endsWith("/embed/" + id));
    }

    @Test
    public void reloadDuringAPageLoadKeepsPagingAndCommentReloadLeavesScreenFree() throws Exception {
        VideoInfoActivity info = openInfo();
        RecyclerView related = list(info, RelatedVideosFragment.class);
        RecyclerView comments = list(info, CommentFragment.class);
        AndroidHost.waitFor(() -> related.getAdapter().getItemCount() == 20 && comments.getAdapter().getItemCount() == 20);
        related.scrollBy(0, 100000);
        comments.scrollBy(0, 100000);
        AndroidHost.loadersDone();
        // Both fragments are given a video while the page request from the scroll above may still
        // be pending. The asserts below expect paging to start again from 20 rows and grow to 37
        // and 25 as before.
        fragment(info.getSupportFragmentManager(), RelatedVideosFragment.class).setVideo(videos.get(0));
        fragment(info.getSupportFragmentManager(), CommentFragment.class).setVideo(videos.get(0));
        AndroidHost.waitFor(() -> comments.getAdapter().getItemCount() == 20);
        row(related, 0);
        row(comments, 0);
        row(related, 19);
        row(comments, 19);
        AndroidHost.waitFor(() -> related.getAdapter().getItemCount() == 37 && comments.getAdapter().getItemCount() == 25);
        assertEquals(37, related.getAdapter().getItemCount());
        assertEquals(25, comments.getAdapter().getItemCount());

        // Handling the comment-added broadcast must take under one second of real time, measured
        // with nanoTime around the idle.
        long start = System.nanoTime();
        info.sendBroadcast(new Intent("action.floating.music.add.comment.success"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.nanoTime() - start < 1_000_000_000L);
        // After one more second of looper time, the comments reload back to a first page of 20
        // rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AndroidHost.waitFor(() -> comments.getAdapter().getItemCount() == 20);
        assertEquals(20, comments.getAdapter().getItemCount());
    }
}
