/*
 * A base activity that sets itself up in onCreate. It colors the status bar from the saved theme,
 * registers a hardware receiver with itself as listener, registers one broadcast receiver for a
 * set of app-defined actions, and routes the volume keys to the music stream. The receiver sends
 * each action to window and orientation helpers that share two flags. fullScreen is read by
 * applyFullScreen on every configuration change, and screenLocked decides whether rotation
 * requests are honored. Volume key presses adjust the music stream and broadcast the resulting
 * level, and onDestroy releases both receivers registered in onCreate.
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
public class BaseAppCompatActivity extends AppCompatActivity implements HardwareReceiver.HardwareListener{
    /**
     * Set to this in onCreate so the anonymous receiver and the helpers can pass the activity as a
     * context.
     */
    protected Activity activity;

    /**
     * Created at most once per instance: initHardwareReceiver skips creation while this is
     * non-null, and onDestroy unregisters it and sets it back to null.
     */
    HardwareReceiver hardwareReceiver;

    private AudioManager audioManager;

    /**
     * Set only from the isScreen extra of INTENT_IS_SCREEN; when true, applyFullScreen hides the
     * status bar in landscape only.
     */
    private boolean fullScreen = false;
    /**
     * True after lockOrientation pins the current orientation and false after unlockOrientation;
     * while true, toggleScreenRotation refuses to rotate and INTENT_LOCK_SCREEN unlocks instead of
     * locking.
     */
    private boolean screenLocked = false;
    private AppSettings settings;
    /**
     * settings must be assigned before applyStatusBarColor, which reads the color theme from it;
     * both receivers registered here are released in onDestroy.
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
     * Every listed action goes to the single actionReceiver; an action not added here never
     * reaches its onReceive branches.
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
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // are not delivered; on older levels only senders holding the app's signature permission
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, intentFilter, "com.renrotix.listen.permission.APP_BROADCAST", null);
        }
    }

    /**
     * Compares the action against each registered string in turn and runs the first matching
     * branch; a null or unmatched action falls through with no effect.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("action.myz.INTENT_CHANGE_STATUSBAR_COLOR".equals(action)) {

            }
            else if ("action.myz.INTENT_IS_SCREEN".equals(action)) {
                // A missing extra counts as false, which clears full screen in the applyFullScreen
                // call that follows.
                fullScreen = intent.getBooleanExtra("isScreen", false);
                applyFullScreen();
            }
            else if ("action.myz.INTENT_CHANGE_SCREEN".equals(action)) {
                boolean isChange = intent.getBooleanExtra("change", false);
                if (isChange) {
                    // Only change=true starts the two-second delay; the broadcast sent when it
                    // ends carries change=false, so if it arrives here it falls into this branch
                    // without scheduling another delay.
                    scheduleScreenChange(2000);
                }
            }
            else if ("action.myz.INTENT_LOCK_SCREEN".equals(action)) {
                // do lock screen stuff here
                if (!screenLocked) {
                    // INTENT_LOCK_SCREEN toggles the lock: an unlocked screen is pinned to its
                    // current orientation, and a locked one is released.
                    lockOrientation();
                } else {
                    unlockOrientation();
                }
            }
            else if ("action.myz.ACTION_NOTIFICATION_CLOSE".equals(action)) {
                // A failure to stop the player service is printed and the activity still finishes.
                try {
                    stopService(new Intent(getApplicationContext(), PlayerService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaseAppCompatActivity.this.finish();
            }
            else if ("action.myz.INTENT_SLEEP_TIMER_CLOSE_APP".equals(action)) {
                try {
                    stopService(new Intent(getApplicationContext(), PlayerService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaseAppCompatActivity.this.finish();
            }
            else if ("action.myz.INTENT_BACK_ROTATE_SCREEN".equals(action)) {

                // The lock is released only when the system auto-rotate setting is on; with it
                // off, the locked orientation is kept.
                if (AppUtils.isAutoRotateEnabled(activity)) {
                    unlockOrientation();
                }
            }
            else if ("action.myz.INTENT_CHANGE_COLOR_STYLE".equals(action)) {
                applyStatusBarColor();
            }
            else if ("action.myz.INTENT_CHANGE_FULL_SCREEN".equals(action)) {
                boolean isFull = intent.getBooleanExtra("full", false);
                // Requests the opposite of the current orientation unless the screen is locked.
                toggleScreenRotation(isFull);
            }
            else if ("action.myz.ACTION_FORCE".equals(action)) {
                // finish is requested, then System.exit ends the process at once.
                finish();
                System.exit(0);
            }
        }
    };

    @Override
    public void onScreenStateChanged() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate; the hardware receiver is unregistered and
        // nulled, so a later initHardwareReceiver would create a new one.
        unregisterReceiver(actionReceiver);
        if (hardwareReceiver != null) {
            hardwareReceiver.unregister();
            hardwareReceiver = null;
        }
    }

    /**
     * Hardware listener callback: the activity finishes when the hardware receiver asks to close.
     */
    @Override
    public void onCloseRequested() {
        finish();
    }

    /**
     * Reapplied on INTENT_CHANGE_COLOR_STYLE so a theme change recolors an activity that is
     * already open; the bar background must be drawn by the window and translucency dropped for
     * setStatusBarColor to show.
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
        // The orientation may have changed, so full screen is recomputed against the new
        // configuration.
        applyFullScreen();
    }

    /**
     * Full screen applies only when fullScreen is set and the configuration is landscape; every
     * other case clears FLAG_FULLSCREEN. Example: with fullScreen true, rotating to portrait
     * clears the flag, and rotating back to landscape sets it again.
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
     * Pins the orientation the user currently sees by combining display rotation with
     * configuration orientation. Example: ROTATION_270 with a landscape configuration requests
     * REVERSE_LANDSCAPE, while ROTATION_90 with landscape requests LANDSCAPE. screenLocked is set
     * even if the configuration is neither portrait nor landscape and no request was made.
     */
    @SuppressWarnings("deprecation")
    private void lockOrientation() {
        if (!screenLocked) {
            int currentOrientation = getResources().getConfiguration().orientation;
            // The deprecated Display.getOrientation gives the display rotation as a
            // Surface.ROTATION_ constant, hence the suppression.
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
     * UNSPECIFIED hands orientation back to the system; clearing screenLocked lets
     * toggleScreenRotation act again.
     */
    private void unlockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        screenLocked = false;
    }

    /**
     * Example: in portrait it requests LANDSCAPE, and in landscape it requests PORTRAIT. While the
     * screen is locked, it only shows a short toast and leaves the orientation alone.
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
     * The loader's doInBackground sleeps for millis, then its onPostExecute broadcasts
     * INTENT_CHANGE_SCREEN with change set to false. An interrupted sleep is printed, and the
     * broadcast still goes out.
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

                Intent change = new Intent("action.myz.INTENT_CHANGE_SCREEN");
                change.putExtra("change", false);
                sendBroadcast(change);
            }
        };

        loader.start();
    }

    /**
     * Also stores the AudioManager that onKeyDown uses, so onKeyDown depends on this having run
     * from onCreate.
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
     * Volume up and down, back and menu are consumed by returning true; any other key returns
     * false without reaching the superclass handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // A positive volume UI mode adjusts silently with no system volume panel; zero or
                // a negative value shows the panel.
                if (settings.getVolumeUiMode() > 0) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI);
                }
                // The level is read after adjusting, so listeners get the new value: a stream at 7
                // sends 8 on volume up, or 7 again if it is already at its maximum.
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
            // Calls onBackPressed directly and consumes the key, so the default back handling in
            // onKeyDown does not run.
            case KeyEvent.KEYCODE_BACK:
                BaseAppCompatActivity.this.onBackPressed();
                return true;
            // Menu is consumed with no action, so the key does nothing in this activity.
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
                return false;
        }
    }
}
