/*
 * An abstract base activity. Its onCreate applies the saved theme color to the status bar,
 * registers a hardware receiver with itself as listener, registers one receiver for app-defined
 * action broadcasts, and points volume control at the music stream. Incoming actions drive window
 * and orientation helpers that share the fullScreen and screenLocked flags. Volume key presses
 * change the music stream and announce the new level by broadcast. The class does not implement
 * the HardwareListener callbacks itself, so a concrete subclass must provide them. Both receivers
 * are unregistered in onDestroy.
 */
package com.renrotix.listen.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.renrotix.listen.helper.PlayerService;
import com.renrotix.listen.utils.HardwareReceiver;

import unnamed.AsyncLoader;
import unnamed.AppSettings;
import unnamed.AppUtils;

@SuppressLint("LongLogTag")
public abstract  class BaseAppCompatActivity2 extends AppCompatActivity implements HardwareReceiver.HardwareListener{
    /**
     * Holds this from onCreate onward; the receiver code passes it where a context is needed.
     */
    protected Activity activity;

    /**
     * initHardwareReceiver only creates one while this is null, and onDestroy nulls it after
     * unregistering, so each instance registers at most one at a time.
     */
    HardwareReceiver hardwareReceiver;

    private AudioManager audioManager;

    /**
     * Written only by INTENT_IS_SCREEN; when true, the window goes full screen in landscape and
     * stays normal in portrait.
     */
    private boolean fullScreen = false;
    /**
     * Tracks whether lockOrientation has pinned the orientation; unlockOrientation clears it, and
     * toggleScreenRotation refuses to act while it is set.
     */
    private boolean screenLocked = false;
    private AppSettings settings;
    /**
     * The order matters: applyStatusBarColor reads settings, so settings is created first;
     * onDestroy undoes both receiver registrations made here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        settings = new AppSettings(this);
        // Config Window status bar
        applyStatusBarColor();
        // Init hardware receiver
        initHardwareReceiver();
        registerActionReceiver();
        initAudio();
    }

    private void initHardwareReceiver() {
        if (hardwareReceiver == null) {
            hardwareReceiver = new HardwareReceiver(this);
            hardwareReceiver.setListener(this);
            hardwareReceiver.register();
        }
    }

    /**
     * One receiver handles all of these actions; a broadcast with any other action is not
     * delivered to it.
     */
    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("action.myz.INTENT_CHANGE_STATUSBAR_COLOR");
        intentFilter.addAction("action.myz.INTENT_IS_SCREEN");
        intentFilter.addAction("action.myz.INTENT_CHANGE_SCREEN");
        intentFilter.addAction("action.myz.INTENT_LOCK_SCREEN");
        intentFilter.addAction("action.myz.INTENT_BACK_ROTATE_SCREEN");
        intentFilter.addAction("action.myz.INTENT_CHANGE_FULL_SCREEN");
        intentFilter.addAction("action.myz.ACTION_FORCE");
        intentFilter.addAction("action.myz.INTENT_SLEEP_TIMER_CLOSE_APP");
        intentFilter.addAction("action.myz.INTENT_CHANGE_COLOR_STYLE");
        intentFilter.addAction("action.myz.ACTION_NOTIFICATION_CLOSE");
        registerLocalActionReceiver(intentFilter);
    }

    private void registerLocalActionReceiver(IntentFilter intentFilter) {
        // On API 33 and later the receiver is not exported, so only this app's broadcasts reach
        // it; earlier levels lack RECEIVER_NOT_EXPORTED and take the app's signature permission instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, intentFilter, "com.renrotix.listen.permission.APP_BROADCAST", null);
        }
    }

    /**
     * Checks the action against each string in order and runs only the first match; a null or
     * unknown action does nothing.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("action.myz.INTENT_CHANGE_STATUSBAR_COLOR".equals(action)) {

            }
            else if ("action.myz.INTENT_IS_SCREEN".equals(action)) {
                // An absent extra reads as false and turns full screen off.
                fullScreen = intent.getBooleanExtra("isScreen", false);
                applyFullScreen();
            }
            else if ("action.myz.INTENT_CHANGE_SCREEN".equals(action)) {
                boolean isChange = intent.getBooleanExtra("change", false);
                if (isChange) {
                    // Only change=true starts the two-second wait; the broadcast sent afterwards
                    // has change=false, so on arrival it lands here and starts nothing further.
                    scheduleScreenChange(2000);
                }
            }
            else if ("action.myz.INTENT_LOCK_SCREEN".equals(action)) {
                // do lock screen stuff here
                if (!screenLocked) {
                    // Each INTENT_LOCK_SCREEN flips the lock: lock when unlocked, unlock when
                    // locked.
                    lockOrientation();
                } else {
                    unlockOrientation();
                }
            }
            else if ("action.myz.ACTION_NOTIFICATION_CLOSE".equals(action)) {
                // Any exception from stopService is printed, and finish still runs.
                try {
                    stopService(new Intent(getApplicationContext(), PlayerService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaseAppCompatActivity2.this.finish();
            }
            else if ("action.myz.INTENT_SLEEP_TIMER_CLOSE_APP".equals(action)) {
                // Same handling as the notification close: stop the player service, tolerate
                // failure, and finish.
                try {
                    stopService(new Intent(getApplicationContext(), PlayerService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaseAppCompatActivity2.this.finish();
            }
            else if ("action.myz.INTENT_BACK_ROTATE_SCREEN".equals(action)) {

                // With system auto-rotate off, the lock stays in place.
                if (AppUtils.isAutoRotateEnabled(activity)) {
                    unlockOrientation();
                }
            }
            else if ("action.myz.INTENT_CHANGE_COLOR_STYLE".equals(action)) {
                applyStatusBarColor();
            }
            else if ("action.myz.INTENT_CHANGE_FULL_SCREEN".equals(action)) {
                boolean isFull = intent.getBooleanExtra("full", false);
                // Flips between portrait and landscape unless the orientation is locked.
                toggleScreenRotation(isFull);
            }
            else if ("action.myz.ACTION_FORCE".equals(action)) {
                // After requesting finish, System.exit terminates the process immediately.
                finish();
                System.exit(0);
            }
        }
    };

    /**
     * Undoes the onCreate registrations; nulling hardwareReceiver allows a fresh one to be made
     * later.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(actionReceiver);
        if (hardwareReceiver != null) {
            hardwareReceiver.unregister();
            hardwareReceiver = null;
        }
    }

    /**
     * Also rerun on INTENT_CHANGE_COLOR_STYLE so a theme change recolors the open activity; the
     * window must draw the bar background, with translucency removed, for setStatusBarColor to
     * take effect.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void applyStatusBarColor() {
        Window window = getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


        // finally change the color
        window.setStatusBarColor(settings.getColorTheme().getPrimaryDarkColor());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation can change whether full screen applies, so the flag is re-evaluated each
        // time.
        applyFullScreen();
    }

    /**
     * The flag is set only when fullScreen is true and the configuration is landscape; otherwise
     * it is cleared. Example: with fullScreen true, landscape sets FLAG_FULLSCREEN and portrait
     * clears it; with fullScreen false, both clear it.
     */
    private void applyFullScreen() {
        if (fullScreen) {
            int orientation = getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

            }
            else {
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {

            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Chooses a fixed orientation from the display rotation and configuration. Example:
     * ROTATION_180 in portrait requests REVERSE_PORTRAIT, and ROTATION_0 in portrait requests
     * PORTRAIT. A second call while locked does nothing, and screenLocked becomes true even when
     * no orientation was requested.
     */
    @SuppressWarnings("deprecation")
    private void lockOrientation() {
        if (!screenLocked) {
            int currentOrientation = getResources().getConfiguration().orientation;
            int rotation = getWindowManager().getDefaultDisplay()
                    .getOrientation();

            if (rotation == Surface.ROTATION_0
                    || rotation == Surface.ROTATION_90) {

                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                }

            } else if (rotation == Surface.ROTATION_180
                    || rotation == Surface.ROTATION_270) {

                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

                } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

                }
            }
            screenLocked = true;
        }
    }

    /**
     * Returns orientation to the system and clears the lock.
     */
    private void unlockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        screenLocked = false;
    }

    /**
     * Example: portrait requests LANDSCAPE and landscape requests PORTRAIT. When locked, a short
     * toast is shown instead.
     */
    private void toggleScreenRotation(boolean isFull) {
        if (!screenLocked) {

            int currentOrientation = getResources().getConfiguration().orientation;

            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }

        } else {
            Toast.makeText(activity, "In lock screen mode",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * doInBackground sleeps for millis, then onPostExecute sends INTENT_CHANGE_SCREEN with
     * change=false; a sleep interrupted by an exception is printed and the broadcast is still
     * sent.
     */
    private void scheduleScreenChange(final int millis) {

        AsyncLoader loader = new AsyncLoader(this) {

            @Override
            public void doInBackground() {
                try {
                    Thread.sleep(millis);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();

                // Sent as a regular broadcast, so any receiver registered for this action,
                // including this activity's own, may receive it.
                Intent change = new Intent("action.myz.INTENT_CHANGE_SCREEN");
                change.putExtra("change", false);
                sendBroadcast(change);
            }
        };

        loader.start();
    }

    /**
     * Besides setting the volume stream, this fills audioManager, which onKeyDown requires to be
     * non-null.
     */
    public void initAudio() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Only the last call takes effect, so the music stream, which onKeyDown adjusts, comes last.
        setVolumeControlStream(AudioManager.STREAM_RING);
        setVolumeControlStream(AudioManager.STREAM_ALARM);
        setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Returns true for volume, back and menu to consume them; other keys return false and skip the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // When the volume UI mode is above zero, the change is made without the system
                // volume panel; otherwise the panel is shown.
                if (settings.getVolumeUiMode() > 0) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI);
                }
                // Reads the stream after the change, so a level of 5 becomes 6 on volume up, or
                // stays 5 if it is already at its maximum.
                Intent volumeUp = new Intent("action.myz.INTENT_VOLUME_CHANGE");
                volumeUp.putExtra("volume",
                        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                sendBroadcast(volumeUp);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (settings.getVolumeUiMode() > 0) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);
                }
                Intent volumeDown = new Intent("action.myz.INTENT_VOLUME_CHANGE");
                volumeDown.putExtra("volume",
                        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                sendBroadcast(volumeDown);
                return true;
            // Back is forwarded to onBackPressed and consumed here.
            case KeyEvent.KEYCODE_BACK:
                BaseAppCompatActivity2.this.onBackPressed();
                return true;
            // Consuming menu with no action disables the key in this activity.
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
                return false;
        }
    }
}
