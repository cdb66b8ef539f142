/*
 * Checks the audio history list end to end under Robolectric: tests start tracks through
 * AppUtils.playTracks and read the list's rows by their title text. setUp sets the history mark of
 * every stored track to 0 and saves it, starts MainActivity and its started services, registers
 * media info so the player can prepare the three tracks, and opens the history screen on tab index
 * 1. play() and rows() share the tracks list and the activity. play() polls the app's worker
 * threads until the rows match and then asserts, so a mismatch fails only after the wait runs out.
 */
package com.renrotix.listen;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renrotix.listen.model.TrackObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.HistoryListFragment;
import unnamed.HistoryTabFragment;
import unnamed.TrackManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioHistoryTest {

    /**
     * Built fresh for each test; its audioService is the instance the app binds to, so playback
     * state is read from it.
     */
    private AndroidHost host;
    private MainActivity main;
    /**
     * Used to empty the history before each test and to check what history still holds after a
     * swipe.
     */
    private TrackManager history;
    /**
     * Three tracks, ids 701 to 703 titled Song 1 to Song 3, filled in setUp and passed whole to
     * playTracks with a start position.
     */
    private final ArrayList<TrackObject> tracks = new ArrayList<>();

    @After
    public void settle() throws InterruptedException {
        AndroidHost.settle();
    }

    @Before
    public void setUp() throws Exception {
        // Must come before MainActivity is built, so the bindService binder and the service
        // address are in place when the activity binds.
        host = new AndroidHost();
        history = new TrackManager(RuntimeEnvironment.getApplication());
        // Setting each stored track's mark to 0 and saving it leaves the list with no rows, which
        // the first play's expected "[Song 1]" relies on.
        for (TrackObject track : history.getHistoryTracks()) {
            track.setIdHistory(0);
            history.updateHistory(track);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Creates the services MainActivity asked for and gives each its start command before any
        // track is played.
        host.runStartedServices();
        for (int i = 1; i <= 3; i++) {
            // History mark 0: the tracks begin outside history, and playing one is what adds it.
            TrackObject track = track(700 + i, 0);
            track.setTitle("Song " + i);
            track.setStreamUrl("http://stream.invalid/songs/" + i);
            // the host's part: media info for the address the service plays (stream + client id)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getStreamUrl() + "?client_id=listen"),
                    new ShadowMediaPlayer.MediaInfo(200000, 0));
            tracks.add(track);
        }
        // Opens the history page from the bottom bar; the loop then selects tab index 1 so the
        // audio history list is the one shown.
        main.findViewById(R.id.ll_bottom_history).performClick();
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof HistoryTabFragment) {
                ((TabLayout) page.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
            }
        }
        // Drains queued main-thread work so the selected tab's fragment has a view before
        // historyList() searches for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TrackObject track(int id, int historyMark) {
        TrackObject track = new TrackObject();
        track.setId(id);
        track.setIdHistory(historyMark);
        return track;
    }

    /**
     * Searches the child fragments of every top-level fragment, because the list sits in a tab
     * nested inside the history page; throws AssertionError if no HistoryListFragment is attached.
     */
    private RecyclerView historyList() {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : page.getChildFragmentManager().getFragments()) {
                if (tab instanceof HistoryListFragment) {
                    return (RecyclerView) tab.getView().findViewById(R.id.recycle_view);
                }
            }
        }
        throw new AssertionError("no audio history list");
    }

    /**
     * Reads titles from the RecyclerView's attached children in layout order, so only rows
     * currently laid out count; after Song 1 then Song 2 it returns "[Song 2, Song 1]".
     */
    private String rows() {
        RecyclerView list = historyList();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_title_track)).getText().toString());
        }
        return titles.toString();
    }

    /**
     * Drains the looper after starting playback, then polls up to 8 s for the rows; the final
     * assert reports the actual rows if the wait timed out.
     */
    private void play(int position, String expectedRows) throws InterruptedException {
        AppUtils.playTracks(main, position, tracks);
        shadowOf(Looper.getMainLooper()).idle();
        AndroidHost.waitFor(() -> rows().equals(expectedRows));
        assertEquals(expectedRows, rows());
    }

    @Test
    public void historyShowsEachPlayedTrackOnceLastPlayedFirst() throws Exception {
        play(0, "[Song 1]");
        play(1, "[Song 2, Song 1]");
        // Replaying Song 1 moves it to the top instead of adding a row: two rows are expected, not
        // three.
        play(0, "[Song 1, Song 2]");
    }

    @Test
    public void tapOnARowPlaysTheHistoryFromThatRow() throws Exception {
        play(0, "[Song 1]");
        play(1, "[Song 2, Song 1]");
        // Child 1 is Song 1; the tap is expected to load both history rows as the queue and start
        // at index 1.
        historyList().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AndroidHost.waitFor(() -> host.audioService.getCurrentIndex() == 1 && host.audioService.isPlaying());
        assertEquals("Song 1", host.audioService.getCurrentTrack().getTitle());
        assertEquals(2, host.audioService.getTracks().size());
        assertEquals("Song 1", ((TextView) main.findViewById(R.id.txt_name_audio)).getText().toString());
    }

    @Test
    public void swipeRemovesRowAndHistoryMark() throws Exception {
        play(0, "[Song 1]");
        play(1, "[Song 2, Song 1]");
        RecyclerView list = historyList();
        View row = list.getChildAt(0);
        // The swipe runs along the row's vertical middle: down at x=10, moves in 40-pixel steps to
        // the list's width at time t + x/4 (x=400 at t+100 ms), up at the right edge at t+300.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 40; x <= list.getWidth(); x += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 4, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // Advancing 2 s lets the swipe's animation and the removal it triggers finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[Song 1]", rows());
        // The swipe removed the stored history mark as well as the row, leaving only Song 1.
        assertEquals(1, history.getHistoryTracks().size());
        // Playing Song 3 afterwards shows the removed Song 2 does not come back.
        play(2, "[Song 3, Song 1]");
    }
}
