/*
 * Shows the current video of a list in an overlay window drawn over other apps, and runs the
 * sleep-timer countdown, both driven by start intents and broadcasts. onStartCommand stores the
 * list and position and calls showPlayer, which builds the window once and afterwards only reloads
 * the page. The buttons, the drag handle and the receiver all act on the same window, its layout
 * params and the fullScreen flag. The floating state saved in settings follows the window: 0 with
 * no window, 1 when small and 2 when full screen. The tick runnable and startTimer share one
 * handler.
 */
package com.renrotix.listen.helper;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrotix.listen.R;
import com.renrotix.listen.model.VideoObject;
import com.renrotix.listen.ui.VideoInfoActivity;

import java.util.ArrayList;

import unnamed.AppSettings;
import unnamed.AppUtils;

/**
 * The floating video player (an overlay window with the YouTube embed page of the current video)
 * and the sleep timer countdown.
 */
public class PlayerService extends Service implements View.OnClickListener, View.OnTouchListener {

    private AppSettings settings;
    private WindowManager windowManager;
    /**
     * Created in showPlayer; onTouch changes x and y and applySize changes width and height, and
     * each change shows only after updateViewLayout or addView.
     */
    private WindowManager.LayoutParams params;
    private View playerView;
    private WebView webView;
    /**
     * onClick reads the list and index, so both must be set before the window exists.
     */
    private ArrayList<VideoObject> videos;
    private int position;
    private boolean fullScreen;
    /**
     * Window position at ACTION_DOWN; each move adds the finger's total travel to this start point
     * rather than to the current position.
     */
    private int startX, startY;
    private float touchX, touchY;
    /**
     * Built on the thread that creates the service, so the countdown ticks run on that thread's
     * looper.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        settings = new AppSettings(this);
        settings.setFloatingState(0);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.myz.INTENT_FLOAT_SHOW");
        filter.addAction("action.myz.INTENT_SLEEP_TIMER_START");
        filter.addAction("action.myz.INTENT_SLEEP_TIMER_END");
        registerReceiver(receiver, filter);
        // Resumes a countdown that settings still hold as enabled with time left.
        startTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without the list extra, or with a null intent, leaves the window and the list as
        // they were.
        if (intent != null && intent.hasExtra("KEY_LIST_VIDEOS")) {
            videos = intent.getParcelableArrayListExtra("KEY_LIST_VIDEOS");
            position = intent.getIntExtra("KEY_POSITION", 0);
            showPlayer();
        }
        return START_NOT_STICKY;
    }

    private void showPlayer() {
        // The window is built only once; later calls reuse it and change only the title and the
        // page.
        if (playerView == null) {
            playerView = LayoutInflater.from(this).inflate(R.layout.view_floating_player, null);
            webView = (WebView) playerView.findViewById(R.id.web_view);
            webView.getSettings().setJavaScriptEnabled(true);
            int[] buttons = {R.id.btn_close, R.id.btn_previous, R.id.btn_next, R.id.btn_add_playlist,
                    R.id.btn_add_youtube, R.id.btn_info, R.id.btn_full_screen, R.id.btn_lock};
            for (int id : buttons) {
                playerView.findViewById(id).setOnClickListener(this);
            }
            playerView.findViewById(R.id.view_drag).setOnTouchListener(this);
            // Width and height start at 0 and are set by applySize before the view is added;
            // FLAG_NOT_FOCUSABLE keeps key input going to the window behind.
            params = new WindowManager.LayoutParams(0, 0, AppUtils.getOverlayWindowType(),
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            // The same dimension gives the close-zone height in onTouch.
            params.y = getResources().getDimensionPixelSize(R.dimen.floating_dismiss_height);
            fullScreen = false;
            applySize();
            windowManager.addView(playerView, params);
        }
        // position must lie inside videos; an index past the end throws here.
        VideoObject video = videos.get(position);
        ((TextView) playerView.findViewById(R.id.txt_title)).setText(video.getName());
        webView.loadUrl(AppUtils.serviceUrl("https://www.youtube.com/embed/" + video.getYtId()));
    }

    /** Small floating window (state 1) or the whole screen (state 2). */
    private void applySize() {
        params.width = fullScreen ? WindowManager.LayoutParams.MATCH_PARENT
                : getResources().getDimensionPixelSize(R.dimen.floating_player_width);
        params.height = fullScreen ? WindowManager.LayoutParams.MATCH_PARENT
                : getResources().getDimensionPixelSize(R.dimen.floating_player_height);
        // Only params and the saved state change here; the caller must add or update the view for
        // the new size to show.
        settings.setFloatingState(fullScreen ? 2 : 1);
    }

    private void setFullScreen(boolean full) {
        fullScreen = full;
        applySize();
        windowManager.updateViewLayout(playerView, params);
        sendBroadcast(new Intent("action.myz.INTENT_IS_SCREEN").putExtra("isScreen", full));
        sendBroadcast(new Intent("action.myz.INTENT_CHANGE_FULL_SCREEN").putExtra("full", full));
    }

    private void closePlayer() {
        // Shrinks first, while the view is still attached, so the full-screen-off broadcasts go
        // out before removal.
        if (fullScreen) setFullScreen(false);
        removePlayer();
        sendBroadcast(new Intent("action.myz.INTENT_SHOW_ADS_BACK_PLAYER"));
    }

    private void removePlayer() {
        // The null check lets closePlayer and onDestroy both run this without removing the view
        // twice.
        if (playerView != null) {
            windowManager.removeView(playerView);
            playerView = null;
        }
        settings.setFloatingState(0);
    }

    @Override
    public void onClick(View view) {
        VideoObject video = videos.get(position);
        int id = view.getId();
        if (id == R.id.btn_close) {
            closePlayer();
        } else if (id == R.id.btn_previous) {
            // The size is added before the modulo so the index never goes negative: with 5 videos
            // at position 0, (0 + 5 - 1) % 5 = 4, the last one.
            AppUtils.playVideos(this, videos, (position + videos.size() - 1) % videos.size());
        } else if (id == R.id.btn_next) {
            // Wraps forward: at position 4 of 5, (4 + 1) % 5 = 0.
            AppUtils.playVideos(this, videos, (position + 1) % videos.size());
        } else if (id == R.id.btn_add_playlist) {
            sendBroadcast(new Intent("action.floating.music.INTENT_SHOW_DIALOG_ADD_PLAYLIST").putExtra("videoObject", video));
        } else if (id == R.id.btn_add_youtube) {
            sendBroadcast(new Intent("action.floating.music.INTENT_SHOW_DIALOG_ADD_PLAYLIST_YOUTUBE").putExtra("videoObject", video));
        } else if (id == R.id.btn_info) {
            startActivity(new Intent(this, VideoInfoActivity.class).putExtra("videoObject", video)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (id == R.id.btn_full_screen) {
            setFullScreen(!fullScreen);
        } else if (id == R.id.btn_lock) {
            sendBroadcast(new Intent("action.myz.INTENT_LOCK_SCREEN"));
        }
    }

    /** Drags the window; ServiceFloating shows the close zones at the top and bottom meanwhile. */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // With a 1920-pixel screen and a 100-pixel zone, the finger is over the top zone when raw
        // y < 100 and over the bottom one when raw y > 1820.
        int zone = getResources().getDimensionPixelSize(R.dimen.floating_dismiss_height);
        boolean overTop = event.getRawY() < zone;
        boolean overBottom = event.getRawY() > getResources().getDisplayMetrics().heightPixels - zone;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = params.x;
                startY = params.y;
                touchX = event.getRawX();
                touchY = event.getRawY();
                sendBroadcast(new Intent("action.myz.INTENT_SHOW_DELETE_FLOATING"));
                break;
            case MotionEvent.ACTION_MOVE:
                // Window at x 50, finger down at raw x 200 and now at 260: x = 50 + 60 = 110.
                params.x = startX + (int) (event.getRawX() - touchX);
                params.y = startY + (int) (event.getRawY() - touchY);
                windowManager.updateViewLayout(playerView, params);
                sendBroadcast(new Intent(overTop ? "action.myz.INTENT_MOVE_TO_FLOATING_TOP" : "action.myz.INTENT_REMOVE_TO_FLOATING_TOP"));
                sendBroadcast(new Intent(overBottom ? "action.myz.INTENT_MOVE_TO_FLOATING_BOTTOM" : "action.myz.INTENT_REMOVE_TO_FLOATING_BOTTOM"));
                break;
            case MotionEvent.ACTION_UP:
                sendBroadcast(new Intent("action.myz.INTENT_HIDDEN_DELETE_FLOATING"));
                // Releasing inside either zone closes the player; the flags come from the finger's
                // position at release.
                if (overTop || overBottom) closePlayer();
                break;
        }
        // Consuming every event keeps the following MOVE and UP events coming to this listener.
        return true;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Takes one second off per tick, clamped at 0 and saved each step: from 2500 ms the
            // ticks give 1500, 500, then 0.
            int timer = Math.max(settings.getSleepTime() - 1000, 0);
            settings.setSleepTime(timer);
            sendBroadcast(new Intent("action.myz.INTENT_TIMER_SENDER").putExtra("timer", timer));
            if (timer > 0) {
                handler.postDelayed(this, 1000);
            } else {
                // At zero no further tick is posted, so the countdown ends here and the timer is
                // switched off before the close broadcast.
                settings.setTimerEnabled(false);
                sendBroadcast(new Intent("action.myz.INTENT_SLEEP_TIMER_CLOSE_APP"));
            }
        }
    };

    /** Counts the stored sleep time (ms) down by one second a tick while the timer is on. */
    private void startTimer() {
        // Clearing first makes a repeated start restart the countdown instead of running a second
        // one alongside it.
        handler.removeCallbacks(tick);
        if (settings.isTimerEnabled() && settings.getSleepTime() > 0) handler.postDelayed(tick, 1000);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.myz.INTENT_FLOAT_SHOW".equals(action)) {
                // Only an attached full-screen window is shrunk, since setFullScreen updates the
                // view's layout.
                if (playerView != null && fullScreen) setFullScreen(false);
            } else if ("action.myz.INTENT_SLEEP_TIMER_START".equals(action)) {
                startTimer();
            } else if ("action.myz.INTENT_SLEEP_TIMER_END".equals(action)) {
                // Pauses without clearing the saved time, so a later start resumes from it.
                handler.removeCallbacks(tick);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Stops the ticks and drops the receiver registered in onCreate before the window is
        // removed.
        handler.removeCallbacks(tick);
        unregisterReceiver(receiver);
        removePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
