/*
 * Shows a full-screen player for tracks held by a player service that it both starts and binds,
 * mirroring the service's state in the views and sending user actions back to it. onCreate finds
 * the views, builds the playlist, registers a broadcast receiver and sets up the ad banner.
 * onStart starts and binds the service, and once the binder arrives showServiceState fills the
 * screen. After that, broadcasts drive the updates: track changes, position ticks, buffering,
 * control refreshes and close requests. Clicks and seek-bar drags either call the service directly
 * or send broadcasts. Shuffle and repeat choices live in the settings object and are redrawn by
 * refreshModeButtons.
 */
package com.renrotix.listen.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.renrotix.listen.R;
import com.renrotix.listen.helper.AudioPlayerServives;
import com.renrotix.listen.model.TrackObject;

import java.util.ArrayList;

import unnamed.AppSettings;
import unnamed.AppUtils;
import unnamed.ColorTheme;
import com.squareup.picasso.Picasso;
import unnamed.TimeFormatter;
import unnamed.TrackAdapter;

/**
 * The activity is the click listener for every button and the change listener for the seek bar;
 * initViews attaches it to each of them.
 */
public class AudioPlayerActivity  extends BaseAppCompatActivity2 implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private View adsLayout;
    private AppSettings settings;
    private AdView adView;
    private TextView totalTimeText, currentTimeText, trackNameText, singerNameText;
    private ImageView nextButton, prevButton, playPauseButton, shuffleButton, repeatButton;
    private ProgressBar progressBar;
    private ImageView thumbImage;
    private SeekBar seekBar;
    private RecyclerView playlistView;
    private TrackAdapter playlistAdapter;
    private ArrayList<TrackObject> tracks;
    /**
     * Set to true inside initViews once every view field is assigned. onServiceConnected checks it
     * before showServiceState writes into those views.
     */
    private boolean viewsInitialized = false;
    /**
     * Null until the binder arrives and again after a disconnect. Each use below is guarded by a
     * null check, so actions taken before binding have no effect on playback.
     */
    private AudioPlayerServives playerService;
    boolean serviceBound = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes later clicks and broadcasts skip their service calls
            // instead of using a dead service.
            playerService = null;
            serviceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the bound binder is the service's PlayerBinder; getService returns
            // the instance that this activity then drives directly.
            playerService = ((AudioPlayerServives.PlayerBinder) service).getService();
            Log.e("AudioPlayerActivity", "onServiceConnected()--->myService : " + playerService.getTracks());


            // showServiceState writes into views found by initViews and the adapter made by
            // initPlaylistView. Both run in onCreate, before onStart binds, so this check passes on
            // a normal launch.
            if (playerService != null && viewsInitialized) {
                showServiceState();
            }

            serviceBound = true;
        }

    };
    /**
     * Both hold values from the service's getCurrentPosition and getDuration. The seek bar's max
     * is set to duration, so its progress uses the same unit as these two fields.
     */
    private int currentPosition = 0;
    private int duration = 0;

    /**
     * Dispatches on the exact action string from the filter built in registerPlayerReceiver. An
     * action without a matching branch has no effect.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // In the PAUSED state togglePlayback calls pausePlayback; in any other active
            // state it calls startPlayback.
            if ("action.myz.maudio.ready.play".equals(action)) {
                togglePlayback();

            } else if ("action.myz.maudio.play.loading".equals(action)) {

            } else if ("action.myz.maudio.update.seekbar".equals(action)) {
                updateProgress();
            } else if ("action.myz.maudio.buffer.update".equals(action)) {
                // A missing extra gives 0, which clears the buffered part of the seek bar.
                int percent = intent.getIntExtra("percent", 0);
                updateBufferProgress(percent);
            } else if ("action.myz.maudio.update.content.view".equals(action)) {

                if (playerService != null) {
                    TrackObject track = playerService.getCurrentTrack();
                    // duration must be assigned before showTrack, because showTrack's
                    // updateTotalTime reads this field for the total-time label and the seek bar's
                    // max.
                    duration = playerService.getDuration();
                    showTrack(track);
                    // The notification is enabled first and then refreshed, so it reflects the new
                    // track.
                    playerService.setNotificationEnabled(true);
                    playerService.updateNotification();
                    getFragmentManager().executePendingTransactions();
                }

            } else if ("action.myz.maudio.reload.control".equals(action)) {
                updatePlayButton();
            } else if ("action.myz.maudio.send.pause.close".equals(action)) {
                finish();
            } else if ("action.myz.intent.track.current.play".equals(action)) {
                // Redraws every playlist row when the current track changes.
                if (playlistAdapter != null)
                    playlistAdapter.notifyDataSetChanged();
            } else if ("action.myz.ACTION_ITEM_LISTVIEW_CLICKED".equals(action)) {
                // A list click from elsewhere pauses playback, but only when the service reports
                // that it is playing.
                if (playerService != null && playerService.isPlaying()) {
                    playerService.pause();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player_activity);

        settings = new AppSettings(this);

        // Order matters. settings must exist before initViews, because that method ends in
        // refreshModeButtons. The receiver is registered after them because its handlers touch
        // these views and the adapter.
        initViews();
        initPlaylistView();
        registerPlayerReceiver();

        // Runs after settings is created because initAds reads the ads type and the hidden flag
        // from it.
        initAds();


    }

    private void initPlaylistView() {
        // This empty list is replaced by the service's own list once showServiceState runs.
        tracks = new ArrayList<>();
        playlistView = (RecyclerView) findViewById(R.id.recycler_view_audio);

        // Tells the RecyclerView that changes to the list's contents don't change its own size.
        playlistView.setHasFixedSize(true);

        playlistView.setLayoutManager(new LinearLayoutManager(activity));
        playlistAdapter = new TrackAdapter(activity);
        playlistAdapter.setOnItemClickListener(new TrackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Plays the tapped row's position through the service; taps before binding do
                // nothing.
                if (playerService != null)
                    playerService.playIndex(position);
            }
        });

        playlistView.setAdapter(playlistAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent playerIntent = new Intent(this, AudioPlayerServives.class);
        // Starting the service before binding keeps it running after onDestroy unbinds, since a
        // started service is not stopped by its clients unbinding.
        startService(playerIntent);
        bindService(playerIntent, serviceConnection, Context.BIND_IMPORTANT);

    }

    /**
     * Fills title, artist, position, total time, seek bar, play button, playlist and thumbnail
     * from the service's current state.
     * Requires the views from initViews and the adapter from initPlaylistView.
     */
    private void showServiceState() {

        // The service must return a current track here; a null track would throw at the first
        // getTitle call.
        TrackObject track = playerService.getCurrentTrack();
        trackNameText.setText(track.getTitle());
        singerNameText.setText(track.getUsername());
        currentPosition = playerService.getCurrentPosition();
        currentTimeText.setText(TimeFormatter.format(currentPosition));
        duration = playerService.getDuration();
        updateTotalTime();
        seekBar.setProgress(currentPosition);
        updatePlayButton();

        // From here on, tracks refers to whatever list getTracks returns, and the adapter shows
        // that same list.
        tracks = playerService.getTracks();
        playlistAdapter.setTracks(tracks);
        // A null or empty artwork URL shows the default icon. Otherwise the same icon serves as
        // the placeholder while loading and as the fallback on error.
        if (!TextUtils.isEmpty(track.getArtworkUrl())) {
            Picasso.with(activity)
                    .load(track.getArtworkUrl())
                    .placeholder(R.drawable.ic_audio)
                    .error(R.drawable.ic_audio)
                    .into(thumbImage);
        } else {
            thumbImage.setImageResource(R.drawable.ic_audio);

        }
    }

    private void initViews() {

        thumbImage = (ImageView) findViewById(R.id.img_thumb_audio);
        // seek bar
        seekBar = (SeekBar) findViewById(R.id.seekbar_player_audio);
        // onProgressChanged then updates the time label for user drags and for programmatic
        // setProgress calls alike.
        seekBar.setOnSeekBarChangeListener(this);


        // TextView
        currentTimeText = (TextView) findViewById(R.id.txt_current_time_audio);
        // Both labels read "00:00" until a track's position and duration arrive.
        currentTimeText.setText("00:00");
        totalTimeText = (TextView) findViewById(R.id.txt_total_time_audio);
        totalTimeText.setText("00:00");

        trackNameText = (TextView) findViewById(R.id.txt_name_track);
        singerNameText = (TextView) findViewById(R.id.txt_name_singer);


        // Progress Bar
        progressBar = (ProgressBar) findViewById(R.id.progressBarPlayer);
        // Hidden at first; updatePlayButton shows it whenever the service reports not playing.
        progressBar.setVisibility(View.GONE);


        // Button
        playPauseButton = (ImageView) findViewById(R.id.btn_pause_play_player);
        playPauseButton.setOnClickListener(this);
        nextButton = (ImageView) findViewById(R.id.btn_next_player_audio);
        nextButton.setOnClickListener(this);
        prevButton = (ImageView) findViewById(R.id.btn_prev_player_audio);
        prevButton.setOnClickListener(this);

        repeatButton = (ImageView) findViewById(R.id.btn_repeat_audio);
        repeatButton.setOnClickListener(this);
        shuffleButton = (ImageView) findViewById(R.id.btn_shuffle_audio);
        shuffleButton.setOnClickListener(this);

        findViewById(R.id.btn_back_audio_player).setOnClickListener(this);
        findViewById(R.id.btn_close_player_full).setOnClickListener(this);

        viewsInitialized = true;


        // The player container fills the screen width, and its height comes from
        // AppUtils.getRatioHeight applied to that width.
        int width = getResources().getDisplayMetrics().widthPixels;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.getRatioHeight(width));

        RelativeLayout mainPlayer = (RelativeLayout) findViewById(R.id.containerPlayer);
        mainPlayer.setLayoutParams(params);
        // Reads settings, so settings must be created before initViews is called.
        refreshModeButtons();

    }


    private void showTrack(TrackObject track) {
        updatePlayButton();

        // A new track starts with both the played and the buffered progress at 0.
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        currentTimeText.setText("00:00");
        trackNameText.setText(track.getTitle());
        singerNameText.setText(track.getUsername());
        updateTotalTime();

        // set thumb
        if (!TextUtils.isEmpty(track.getArtworkUrl())) {
            Picasso.with(activity)
                    .load(track.getArtworkUrl())
                    .placeholder(R.drawable.thumb_no_fill_image)
                    .error(R.drawable.thumb_no_fill_image)
                    .into(thumbImage);
        } else {
            thumbImage.setImageResource(R.drawable.thumb_no_fill_image);

        }


    }

    private void updatePlayButton() {
        if (playerService != null) {
            // Playing shows play_pause_on and hides the spinner. Every other state, including
            // paused, shows play_play_on with the spinner visible.
            if (playerService.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.play_pause_on);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                playPauseButton.setImageResource(R.drawable.play_play_on);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // A fresh intent is built on each click; only the next, previous and close branches give
        // it an action and broadcast it.
        Intent intent = new Intent();
        switch (view.getId()) {

            case R.id.btn_pause_play_player:
                togglePlayPause();
                break;
            case R.id.btn_back_audio_player:
                finish();
                break;
            case R.id.btn_next_player_audio:
                // This activity's own filter does not include the next and previous actions, so
                // these broadcasts reach only other registered receivers.
                intent.setAction("action.myz.maudio.play.next");
                sendBroadcast(intent);
                break;
            case R.id.btn_prev_player_audio:
                intent.setAction("action.myz.maudio.play.back");
                sendBroadcast(intent);
                break;
            case R.id.btn_close_player_full:
                // Closes the player first (once the service is bound), then tells other screens the
                // full player closed, then finishes.
                if (playerService != null) playerService.closePlayer();

                intent.setAction("action.myz.maudio.update.INTENT_AUDIO_CLOSE_PLAYER_FULL");
                sendBroadcast(intent);
                finish();
                break;
            case R.id.btn_shuffle_audio:

                toggleShuffle();

                break;
            case R.id.btn_repeat_audio:

                toggleRepeat();

                break;
        }
    }

    private void toggleRepeat() {

        // Cycles 0 → 1 → 2 → 0, and any other stored value moves to 1. For example, mode 1 becomes
        // 2, and refreshModeButtons then shows ic_repeat_selected.
        if (settings.getRepeatMode() == 2) {
            settings.setRepeatMode(0);
        } else if (settings.getRepeatMode() == 1) {
            settings.setRepeatMode(2);
        } else {
            settings.setRepeatMode(1);
        }
        refreshModeButtons();

    }

    private void toggleShuffle() {


        // Flips the stored shuffle flag and redraws both mode buttons.
        if (settings.isShuffle()) {
            settings.setShuffleOn(false);
        } else {
            settings.setShuffleOn(true);
        }

        refreshModeButtons();


    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Also fires for the setProgress calls in updateProgress, so the label follows playback as
        // well as drags.
        currentTimeText.setText(TimeFormatter.format(progress));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        currentTimeText.setText(TimeFormatter.format(seekBar.getProgress()));
        // The local position and label update even when unbound; only the seek itself needs the
        // service.
        currentPosition = seekBar.getProgress();

        if (playerService != null) playerService.seekTo(seekBar.getProgress());
        seekBar.setProgress(seekBar.getProgress());

    }


    private void updateTotalTime() {
        // The seek bar's range becomes 0 to duration, so a duration of 0 leaves no room to drag.
        totalTimeText.setText(TimeFormatter.format(duration));
        seekBar.setMax(duration);
    }

    private void updateBufferProgress(int percent) {
        // Converts a buffered percentage into a seek-bar position. For example, 40 percent of a
        // duration of 180000 gives 72000. The int product stays in range only while percent ×
        // duration is at most Integer.MAX_VALUE, about 21.4 million times 100.
        int secondary = percent * duration / 100;
        seekBar.setSecondaryProgress(secondary);


    }

    private void updateProgress() {
        // Outside an active state, the seek bar and label keep their last values.
        if (playerService != null && playerService.isActiveState()) {
            currentPosition = playerService.getCurrentPosition();
            currentTimeText.setText(TimeFormatter.format(currentPosition));
            seekBar.setProgress(currentPosition);


            // re-read the duration while it is still unknown or very short
            if (duration <= 3000) {
                duration = playerService.getDuration();
                updateTotalTime();
            }

        }
    }

    /**
     * In an active state, STARTED calls pausePlayback and any other state calls
     * startPlayback. Outside an active state, only an ERROR state with a current source URL
     * longer than 10 characters replays the current index.
     */
    private void togglePlayPause() {
        if (playerService != null && playerService.isActiveState()) {
            if (playerService.getState() == AudioPlayerServives.PlayerState.STARTED) {
                pausePlayback();
            } else {
                startPlayback();
            }
        } else if (playerService != null && playerService.getCurrentTrack().getStreamUrl().length() > 10) {
            if (playerService.getState() == AudioPlayerServives.PlayerState.ERROR) {
                playerService.playIndex(playerService.getCurrentIndex());
            }
        }
    }

    private void togglePlayback() {
        if (playerService != null && playerService.isActiveState()) {
            if (playerService.getState() == AudioPlayerServives.PlayerState.PAUSED) {
                pausePlayback();
            } else {
                startPlayback();
            }
        }
    }

    protected void startPlayback() {
        if (playerService != null && playerService.isActiveState()) {
            // updateTotalTime re-applies the duration already stored in the field; it does not
            // read a new value from the service.
            playerService.play();
            updateTotalTime();
        }

    }

    protected void pausePlayback() {
        if (playerService != null && playerService.isActiveState()) {
            playerService.pause();
        }

    }

    @Override
    public void onCloseRequested() {
        // Closing at the base class's request simply finishes the activity.
        finish();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the connection after unbinding makes sure unbindService runs at most once for
        // this instance.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        // adView stays null when initAds hides the ads, hence the check.
        if (adView != null) {
            adView.destroy();
        }
        // Pairs with the registration in registerPlayerReceiver during onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    public void onScreenStateChanged() {

    }

    @Override
    public void onBackPressed() {
        finish();
        // Replaces the default exit animation with the two slide animations.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    private void refreshModeButtons() {
        Log.e("AudioPlayerActivity", "checkRandomRepeat()--->getShuffleAudio : " + settings.isShuffle());
        Log.e("AudioPlayerActivity", "checkRandomRepeat()--->getRepeatAudio : " + settings.getRepeatMode());

        // Active shuffle and repeat icons are tinted with the theme's primary color; inactive ones
        // use a fixed color.
        ColorTheme colorTheme = settings.getColorTheme();

        if (settings.isShuffle()) {
            shuffleButton.setImageResource(R.drawable.ic_shuffle_selected);
            shuffleButton.setColorFilter(colorTheme.getPrimaryColor());
        } else {
            shuffleButton.setImageResource(R.drawable.ic_shuffle);
            shuffleButton.setColorFilter(0xffb8b8b8);
        }
        if (settings.getRepeatMode() == 2) {
            repeatButton.setImageResource(R.drawable.ic_repeat_selected);
            repeatButton.setColorFilter(colorTheme.getPrimaryColor());
        } else if (settings.getRepeatMode() == 1) {
            repeatButton.setImageResource(R.drawable.ic_repeat_selected_one);
            repeatButton.setColorFilter(colorTheme.getPrimaryColor());
        } else {
            repeatButton.setImageResource(R.drawable.ic_repeat);
            repeatButton.setColorFilter(0xffb8b8b8);
        }

    }

    private void registerPlayerReceiver() {
        // The receiver stays registered from onCreate until onDestroy, so it also handles
        // broadcasts while the activity is in the background.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.myz.INTENT_CHANGE_COLOR_STYLE");
        filter.addAction("action.myz.INTENT_SHOW_ADS_BACK_PLAYER");
        filter.addAction("action.myz.INTENT_HIDDEN_ADS_WHEN_PLAYING");


        filter.addAction("action.myz.maudio.item.clickplay");
        filter.addAction("action.myz.maudio.update.content.view");
        filter.addAction("action.myz.maudio.buffer.update");
        filter.addAction("action.myz.maudio.update.seekbar");
        filter.addAction("action.myz.maudio.play.loading");

        filter.addAction("action.myz.maudio.ready.play");
        filter.addAction("action.myz.maudio.reload.control");

        filter.addAction("action.myz.ACTION_ITEM_LISTVIEW_CLICKED");
        filter.addAction("action.myz.maudio.send.pause.close");
        filter.addAction("action.myz.intent.track.current.play");


        registerReceiver(receiver, filter);

    }


    public void initAds() {
        adsLayout = findViewById(R.id.layout_ads_facebook);
        // The banner is created only when the ads type is 1 and ads are not hidden. Otherwise the
        // ads layout is gone and adView stays null.
        if (settings.getAdsType() == 1 && !settings.isAdsHidden()) {
            adsLayout.setVisibility(View.VISIBLE);
            showAdBanner();
        } else {
            adsLayout.setVisibility(View.GONE);
        }

    }


    private void showAdBanner() {
        // Instantiate an AdView view
        adView = new AdView(this, settings.getAdsUnitId(), AdSize.BANNER_HEIGHT_50);
        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adContainer.addView(adView);
        // Every callback is empty, so a failed load simply leaves the banner empty.
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Request an ad
        adView.loadAd();
    }

}
