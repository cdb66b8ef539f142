/*
 * Robolectric tests of the history tab. setUp clears history marks in the database, opens the tab
 * in a fresh MainActivity and plays Alpha, Bravo and Charlie in turn, waiting until the list shows
 * three rows. Tests then tap, swipe or replay rows and compare the list's titles with the history
 * order read back from VideoManager. Row lookup, fragment search, video building and the player
 * URL come from VideoPlayerTest's static helpers.
 */
package com.renrotix.listen;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renrotix.listen.model.VideoObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.HistoryVideoFragment;
import unnamed.VideoManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoHistoryTest {

    private AndroidHost host;
    private Application app;
    private MainActivity main;
    private RecyclerView list;
    private final ArrayList<VideoObject> videos = new ArrayList<>();

    /** The database outlives a test; its history marks are cleared the app's way. */
    static void clearHistory(Context context) {
        // Each video from getHistoryVideos is given history 0 and written back with updateHistory.
        // VideoPlayerTest calls this too, so each test there and here starts from the plays made
        // in that test alone.
        VideoManager manager = new VideoManager(context);
        for (VideoObject video : manager.getHistoryVideos()) {
            video.setHistory(0);
            manager.updateHistory(video);
        }
    }

    @After
    public void settle() throws InterruptedException {
        AndroidHost.settle();
    }

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
        app = RuntimeEnvironment.getApplication();
        // Cleared before MainActivity is built, so the history list starts without rows left by
        // earlier tests.
        clearHistory(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.runStartedServices();
        main.findViewById(R.id.ll_bottom_history).performClick();
        // Idling lets the tab switch add HistoryVideoFragment before the recursive fragment search
        // below looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        list = (RecyclerView) VideoPlayerTest.fragment(main.getSupportFragmentManager(), HistoryVideoFragment.class)
                .getView().findViewById(R.id.recycle_view);
        for (String name : new String[]{"Alpha", "Bravo", "Charlie"}) {
            videos.add(VideoPlayerTest.video("hv-" + name, name));
        }
        // Plays list index 0, 1 and 2 in turn, so Charlie is watched last; started services are
        // run after each play.
        for (int i = 0; i < videos.size(); i++) {
            AppUtils.playVideos(main, videos, i);
            host.runStartedServices();
        }
        // The rows may arrive after the plays return, so waitFor polls until all three show.
        AndroidHost.waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    private String title(int position) {
        return ((TextView) VideoPlayerTest.row(list, position).findViewById(R.id.txt_title)).getText().toString();
    }

    private String history() {
        StringBuilder names = new StringBuilder();
        // Names in getHistoryVideos order, joined by single spaces, e.g. "Alpha Charlie Bravo";
        // trim drops the trailing space.
        for (VideoObject video : new VideoManager(app).getHistoryVideos()) names.append(video.getName()).append(' ');
        return names.toString().trim();
    }

    private void swipe(int position) {
        View row = VideoPlayerTest.row(list, position);
        // A rightward drag across the row's vertical centre: down at x = 10, moves at 40, 150 and
        // width - 10 spaced 20 ms apart, then up at width - 10 at 100 ms.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        float[] xs = {10, 40, 150, list.getWidth() - 10f};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, xs[3], y, 0));
        // Two seconds of looper time let work posted after the release run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void historyListsLastWatchedFirstAndATapPlaysThatRow() throws Exception {
        // The last watched video comes first: Charlie at row 0, Alpha at row 2.
        assertEquals("Charlie", title(0));
        assertEquals("Alpha", title(2));
        VideoPlayerTest.row(list, 2).performClick();
        host.runStartedServices();
        assertTrue(VideoPlayerTest.url().endsWith("/embed/hv-Alpha"));
        // The replayed row moves to the top rather than being added again, so the count stays 3.
        AndroidHost.waitFor(() -> "Alpha".equals(title(0)));
        assertEquals("Alpha Charlie Bravo", history());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void swipeRemovesVideoFromHistory() {
        // Row 1 is Bravo; once it is removed, Alpha moves up to row 1 and the database keeps
        // Charlie, then Alpha.
        swipe(1);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Alpha", title(1));
        assertEquals("Charlie Alpha", history());
    }

    @Test
    public void swipedVideoWatchedAgainReturnsOnTop() throws Exception {
        // Row 2 is Alpha. Replaying it brings back a third row, placed on top.
        swipe(2);
        AppUtils.playVideos(main, videos, 0);
        host.runStartedServices();
        AndroidHost.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Alpha", title(0));
        assertEquals("Alpha Charlie Bravo", history());
    }
}
