/*
 * Checks the key and broadcast handling of the app's two base screens: volume keys, the screen-off
 * and shutdown broadcasts, and the orientation lock, full-screen and back-rotate broadcasts. setUp
 * builds an AndroidHost before any activity starts. broadcast() sends an intent and drains the
 * main looper so receivers have run before the next assertion. volumeBroadcasts() reads the volume
 * extra of each recorded volume-change broadcast in send order, giving -1 when it is missing.
 */
package com.renrotix.listen;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;

import com.renrotix.listen.ui.VideoYoutubeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseScreenTest {

    private Application app;

    @After
    public void settle() throws InterruptedException {
        AndroidHost.settle();
    }

    @Before
    public void setUp() throws Exception {
        // The instance is not kept; building it sets the overlay permission, the service address
        // and the bound audio service for activities created later.
        new AndroidHost();
        app = RuntimeEnvironment.getApplication();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    private List<Integer> volumeBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "action.myz.INTENT_VOLUME_CHANGE".equals(i.getAction()))
                .map(i -> i.getIntExtra("volume", -1)).collect(Collectors.toList());
    }

    @Test
    public void volumeKeysChangeMusicVolumeAndShutdownClosesTheScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AudioManager audio = (AudioManager) activity.getSystemService(Application.AUDIO_SERVICE);
        // Starting at 7, one step up and two down give 8 and then 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // The key event is consumed, returning true, and raises the music stream by one step.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Each step sends one volume broadcast carrying the new level.
        assertEquals("[8, 7, 6]", volumeBroadcasts().toString());

        // Screen off leaves the activity running; only shutdown finishes it.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(activity.isFinishing());
        broadcast(new Intent(Intent.ACTION_SHUTDOWN));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockPinsOrientationUntilBackRotateWithAutoRotate() {
        // Both base screens: MainActivity (BaseAppCompatActivity2) and VideoYoutubeActivity (BaseAppCompatActivity).
        Intent videos = new Intent(app, VideoYoutubeActivity.class).putExtra("keyword", "Live");
        // The same steps run against both base screens; the video screen needs a keyword extra to
        // set up.
        for (ActivityController<? extends Activity> controller : Arrays.asList(
                Robolectric.buildActivity(MainActivity.class).setup(), Robolectric.buildActivity(VideoYoutubeActivity.class, videos).setup())) {
            Activity activity = controller.get();
            // Auto-rotate off: the lock pins portrait, and back-rotate keeps it there.
            Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            broadcast(new Intent("action.myz.INTENT_LOCK_SCREEN"));
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
            broadcast(new Intent("action.myz.INTENT_CHANGE_FULL_SCREEN").putExtra("full", true));
            // While locked, a full-screen request shows the lock toast and leaves the orientation
            // at portrait.
            assertEquals("In lock screen mode", ShadowToast.getTextOfLatestToast());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

            broadcast(new Intent("action.myz.INTENT_BACK_ROTATE_SCREEN"));
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
            // With auto-rotate on, back-rotate releases the lock to UNSPECIFIED.
            Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
            broadcast(new Intent("action.myz.INTENT_BACK_ROTATE_SCREEN"));
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

            broadcast(new Intent("action.myz.INTENT_CHANGE_FULL_SCREEN").putExtra("full", true));
            // Once unlocked, a full-screen request turns to landscape.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
            // Turned to landscape, the next full screen change turns back to portrait and holds it.
            Configuration turned = new Configuration(activity.getResources().getConfiguration());
            turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
            // Reports the new landscape configuration to the activity before the next full-screen
            // change.
            controller.configurationChange(turned);
            broadcast(new Intent("action.myz.INTENT_CHANGE_FULL_SCREEN").putExtra("full", false));
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
            turned.orientation = Configuration.ORIENTATION_PORTRAIT;
            // Restores portrait, then pauses, stops and destroys this screen before the next one
            // is built.
            controller.configurationChange(turned).pause().stop().destroy();
        }
    }
}
