/*
 * Checks playback through the app's audio service and the three places that control it: the mini
 * player in MainActivity, the full AudioPlayerActivity, and the service's notification. setUp
 * builds the host, takes its bound audio service, starts MainActivity and its started services,
 * and registers 180000 ms media info for three tracks so the shadow media player can prepare them.
 * Tests start playback with play(position), tap views, and then poll the service's state, because
 * its work finishes on the app's worker threads. plays() counts update broadcasts to tell how many
 * times a track was started.
 */
package com.renrotix.listen;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrotix.listen.helper.AudioPlayerServives;
import com.renrotix.listen.model.TrackObject;
import com.renrotix.listen.ui.AudioPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

import unnamed.AppSettings;
import unnamed.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackTest {

    private AndroidHost host;
    private Application app;
    private MainActivity main;
    /**
     * The same instance AndroidHost handed to bindService, so the activities and the test act on
     * one player.
     */
    private AudioPlayerServives service;
    /**
     * Three tracks, ids 501 to 503, each 180000 ms (03:00) long.
     */
    private final ArrayList<TrackObject> tracks = new ArrayList<>();

    @After
    public void settle() throws InterruptedException {
        AndroidHost.settle();
    }

    @Before
    public void setUp() throws Exception {
        // Must precede buildActivity so bindService returns the host's service binder.
        host = new AndroidHost();
        app = RuntimeEnvironment.getApplication();
        service = host.audioService;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Creates and starts the services MainActivity requested before any track is played.
        host.runStartedServices();
        for (int i = 1; i <= 3; i++) {
            TrackObject track = new TrackObject();
            track.setId(500 + i);
            track.setTitle("Track " + i);
            track.setUsername("Singer " + i);
            // Matches the 180000 ms registered below, so the total time reads 03:00 from the track
            // and from the player alike.
            track.setDuration(180000);
            track.setStreamUrl("http://stream.invalid/tracks/" + i + "/stream");
            // the host's part: media info for the address the service plays (stream + client id)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getStreamUrl() + "?client_id=listen"),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
            tracks.add(track);
        }
    }

    /**
     * Hands the whole list and the start index to playTracks, drains the looper, waits for the
     * playing state, then checks that the service's index equals position.
     */
    private void play(int position) throws InterruptedException {
        AppUtils.playTracks(main, position, tracks);
        shadowOf(Looper.getMainLooper()).idle();
        waitUntilPlaying();
        assertEquals(position, service.getCurrentIndex());
    }

    /**
     * waitFor returns silently on timeout, so the assert that follows is what fails if playing
     * never started.
     */
    private void waitUntilPlaying() throws InterruptedException {
        AndroidHost.waitFor(() -> service.isPlaying());
        assertTrue(service.isPlaying());
    }

    private void waitUntilPaused() throws InterruptedException {
        AndroidHost.waitFor(() -> !service.isPlaying());
        // Checks PAUSED itself, since other states such as END also make isPlaying false.
        assertEquals(AudioPlayerServives.PlayerState.PAUSED, service.getState());
    }

    /**
     * Counts every update broadcast recorded since the app started; tests compare counts before
     * and after, so only the difference matters.
     */
    private long plays() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "action.myz.maudio.update.content.view".equals(i.getAction())).count();
    }

    /**
     * Builds the full player and runs the services it started; most callers play first so it finds
     * a current track.
     */
    private AudioPlayerActivity fullPlayer() {
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class).setup().get();
        host.runStartedServices();
        return player;
    }

    private void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The drawable's source resource id, so icons compare directly against R.drawable ids.
     */
    private static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsListFromPosition() throws Exception {
        play(1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_player_home).getVisibility());
        assertEquals("Track 2", text(main.findViewById(R.id.txt_name_audio)));
        // Position 0 ms over a duration of 180000 ms, which is 3 minutes.
        assertEquals("00:00/03:00", text(main.findViewById(R.id.txt_time_track)));
        assertEquals(R.drawable.ic_pause_no_circle, image(main.findViewById(R.id.btn_play_header)));
        // Position 1 in the list is the track with id 502.
        assertEquals(502, new AppSettings(app).getPlayingTrackId());
        // One started track gives exactly one update broadcast.
        assertEquals(1, plays());
    }

    @Test
    public void miniPlayerPausesPlaysOpensSkipsAndCloses() throws Exception {
        play(0);
        tap(main, R.id.layout_btn_play_header);
        waitUntilPaused();
        assertEquals(R.drawable.ic_play_no_circle, image(main.findViewById(R.id.btn_play_header)));
        tap(main, R.id.layout_btn_play_header);
        waitUntilPlaying();
        assertEquals(R.drawable.ic_pause_no_circle, image(main.findViewById(R.id.btn_play_header)));
        // Tapping the mini player's body starts the full player; it is only recorded, not built,
        // so the later taps still act on main.
        tap(main, R.id.view_player_home);
        assertEquals(AudioPlayerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Next from index 0 moves to Track 2.
        tap(main, R.id.btn_next_player_audio_small);
        waitUntilPlaying();
        assertEquals("Track 2", text(main.findViewById(R.id.txt_name_audio)));
        tap(main, R.id.btn_close_player);
        assertEquals(View.GONE, main.findViewById(R.id.view_player_home).getVisibility());
        // Closing ends the service's active state, not only the mini player view.
        assertFalse(service.isActiveState());
    }

    @Test
    @Config(qualifiers = "h740dp")
    public void fullPlayerPausesPlaysAndPlaysQueueRow() throws Exception {
        play(0);
        AudioPlayerActivity player = fullPlayer();
        assertEquals("Track 1", text(player.findViewById(R.id.txt_name_track)));
        assertEquals("Singer 1", text(player.findViewById(R.id.txt_name_singer)));
        View button = player.findViewById(R.id.btn_pause_play_player);
        tap(player, R.id.btn_pause_play_player);
        waitUntilPaused();
        // The icon changes after the state does, so it is waited on separately.
        AndroidHost.waitFor(() -> image(button) == R.drawable.play_play_on);
        assertEquals(R.drawable.play_play_on, image(button));
        tap(player, R.id.btn_pause_play_player);
        waitUntilPlaying();
        AndroidHost.waitFor(() -> image(button) == R.drawable.play_pause_on);
        assertEquals(R.drawable.play_pause_on, image(button));
        RecyclerView queue = (RecyclerView) player.findViewById(R.id.recycler_view_audio);
        assertEquals(3, queue.getChildCount());
        TextView playingRow = (TextView) queue.getChildAt(0).findViewById(R.id.txt_title_track);
        // Row 0 is the playing track and is drawn in the theme's primary colour.
        assertEquals(new AppSettings(app).getColorTheme().getPrimaryColor(), playingRow.getCurrentTextColor());
        queue.getChildAt(2).performClick();
        waitUntilPlaying();
        assertEquals(2, service.getCurrentIndex());
        assertEquals("Track 3", text(player.findViewById(R.id.txt_name_track)));
    }

    @Test
    public void fullPlayerOpenedWhilePausedShowsTotalTimePositionAndPlayIcon() throws Exception {
        play(1);
        // Five seconds play before the pause, so the full player opened later must read 5000 ms
        // from the paused service: 5000 / 1000 = 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        tap(main, R.id.layout_btn_play_header);
        waitUntilPaused();
        AudioPlayerActivity player = fullPlayer();
        assertEquals("03:00", text(player.findViewById(R.id.txt_total_time_audio)));
        SeekBar bar = (SeekBar) player.findViewById(R.id.seekbar_player_audio);
        assertEquals(180000, bar.getMax());
        assertEquals(5, bar.getProgress() / 1000);
        assertEquals(R.drawable.play_play_on, image(player.findViewById(R.id.btn_pause_play_player)));
    }

    @Test
    public void notificationButtonsActOnTheService() throws Exception {
        play(2);
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification with id 102 appears asynchronously, so the test waits until the
        // notification manager holds it.
        AndroidHost.waitFor(() -> notifications.getNotification(102) != null);
        // Applies the notification's RemoteViews to a real view so its buttons can be clicked.
        View view = notifications.getNotification(102).contentView.apply(app, new FrameLayout(app));
        assertEquals("Track 3", text(view.findViewById(R.id.tvTitle)));
        view.findViewById(R.id.btnPlay1).performClick();
        waitUntilPaused();
        view.findViewById(R.id.btnPlay1).performClick();
        waitUntilPlaying();
        // Close makes the service stop itself and also hides the mini player.
        view.findViewById(R.id.btnClose1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isActiveState());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(View.GONE, main.findViewById(R.id.view_player_home).getVisibility());
    }

    @Test
    public void seekMovesPlayback() throws Exception {
        play(0);
        AudioPlayerActivity player = fullPlayer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("03:00", text(player.findViewById(R.id.txt_total_time_audio)));
        SeekBar bar = (SeekBar) player.findViewById(R.id.seekbar_player_audio);
        // 60000 ms is 01:00; onStopTrackingTouch is called directly because setProgress does not
        // run the end-of-drag step that seeks.
        bar.setProgress(60000);
        player.onStopTrackingTouch(bar);
        // Waits for STARTED at 60000 ms or later so the seek is done before the clock moves.
        AndroidHost.waitFor(() -> service.getState() == AudioPlayerServives.PlayerState.STARTED
                && service.getCurrentPosition() >= 60000);
        // One more second: 60000 + 1000 = 61000 ms, shown as 01:01 and matched by the seek bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(61, service.getCurrentPosition() / 1000);
        assertEquals("01:01", text(player.findViewById(R.id.txt_current_time_audio)));
        assertEquals(61, bar.getProgress() / 1000);
    }

    @Test
    public void repeatAllWrapsNextAndPreviousAtTheEnds() throws Exception {
        play(2);
        AudioPlayerActivity player = fullPlayer();
        // Two taps step the repeat mode from 0 through 1 to 2, so next from the last track wraps
        // to Track 1 and previous from the first wraps back to Track 3.
        tap(player, R.id.btn_repeat_audio);
        tap(player, R.id.btn_repeat_audio);
        tap(player, R.id.btn_next_player_audio);
        waitUntilPlaying();
        assertEquals("Track 1", text(player.findViewById(R.id.txt_name_track)));
        tap(player, R.id.btn_prev_player_audio);
        waitUntilPlaying();
        assertEquals("Track 3", text(player.findViewById(R.id.txt_name_track)));
        assertEquals(2, service.getCurrentIndex());
    }

    @Test
    public void shuffleNextPlaysOnAtTheEnd() throws Exception {
        play(2);
        AudioPlayerActivity player = fullPlayer();
        tap(player, R.id.btn_shuffle_audio);
        assertEquals(R.drawable.ic_shuffle_selected, image(player.findViewById(R.id.btn_shuffle_audio)));
        // With shuffle on, next at the last index still starts a track, adding one broadcast,
        // unlike repeat off.
        long before = plays();
        tap(player, R.id.btn_next_player_audio);
        assertEquals(before + 1, plays());
        waitUntilPlaying();
        // A second tap turns shuffle off in both the settings and the icon.
        tap(player, R.id.btn_shuffle_audio);
        assertFalse(new AppSettings(app).isShuffle());
        assertEquals(R.drawable.ic_shuffle, image(player.findViewById(R.id.btn_shuffle_audio)));
    }

    @Test
    public void closeFromFullPlayer() throws Exception {
        play(0);
        AudioPlayerActivity player = fullPlayer();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        AndroidHost.waitFor(() -> notifications.getNotification(102) != null);
        // Closing from the full player finishes it, hides the mini player, clears the saved track
        // id to -1 and removes the notification.
        tap(player, R.id.btn_close_player_full);
        assertTrue(player.isFinishing());
        assertEquals(View.GONE, main.findViewById(R.id.view_player_home).getVisibility());
        assertFalse(service.isActiveState());
        assertEquals(-1L, new AppSettings(app).getPlayingTrackId());
        assertNull(notifications.getNotification(102));
    }

    @Test
    public void fullPlayerSeekAndCloseBeforeTheServiceConnects() {
        // Only created, never started and no services run, so the service is not bound yet; seek
        // and close must still work.
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class).create().get();
        player.onStopTrackingTouch((SeekBar) player.findViewById(R.id.seekbar_player_audio));
        tap(player, R.id.btn_close_player_full);
        assertTrue(player.isFinishing());
    }

    @Test
    public void serviceDestroyedWhilePlayingStopsThePlayer() throws Exception {
        play(0);
        // onDestroy is called directly while playing; the player must stop and end in END.
        service.onDestroy();
        assertFalse(service.isPlaying());
        assertEquals(AudioPlayerServives.PlayerState.END, service.getState());
    }

    @Test
    public void repeatButtonCyclesOffOneAllOff() {
        AudioPlayerActivity player = fullPlayer();
        AppSettings settings = new AppSettings(app);
        // Icons expected after taps 1, 2 and 3; the mode is (i + 1) % 3, giving 1, 2, 0.
        int[] icons = {R.drawable.ic_repeat_selected_one, R.drawable.ic_repeat_selected, R.drawable.ic_repeat};
        for (int i = 0; i < 3; i++) {
            tap(player, R.id.btn_repeat_audio);
            assertEquals((i + 1) % 3, settings.getRepeatMode());
            assertEquals(icons[i], image(player.findViewById(R.id.btn_repeat_audio)));
        }
    }

    @Test
    public void repeatOffStopsAtTheEndsAndRepeatOneReplaysOnCompletion() throws Exception {
        play(0);
        long before = plays();
        // Previous at index 0 with repeat off starts nothing, so the count stays the same.
        service.playPrevious();
        assertEquals(before, plays());
        play(2);
        before = plays();
        // Next at the last index with repeat off also starts nothing and leaves index 2 playing.
        service.playNext();
        assertEquals(before, plays());
        assertEquals(2, service.getCurrentIndex());
        assertTrue(service.isPlaying());
        // Repeat one is mode 1; advancing 180000 ms runs the track to completion, which restarts
        // the same index and adds one broadcast.
        new AppSettings(app).setRepeatMode(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(180000));
        assertEquals(before + 1, plays());
        assertEquals(2, service.getCurrentIndex());
        waitUntilPlaying();
    }
}
