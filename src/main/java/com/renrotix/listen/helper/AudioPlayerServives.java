/*
 * Bound and started service that plays a list of TrackObject streams through one MediaPlayer and
 * reports its state to the UI by broadcasts. Clients bind to get the instance, call setTracks and
 * then playIndex; playIndex records history and calls startPlayback, which rebuilds the
 * MediaPlayer and prepares the stream asynchronously. The MediaPlayer callbacks then move the
 * PlayerState field through PREPARED, STARTED, LOADING_MORE and ERROR, while onPrepared only
 * announces readiness and play() starts sound. controlReceiver maps notification and UI actions
 * onto the same control methods, and a main-thread Handler publishes the position once per second
 * while playing. initComponents, run on every bind and start command, creates the settings,
 * history and notification helpers that the control methods use.
 */
package com.renrotix.listen.helper;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.renrotix.listen.model.TrackObject;

import java.util.ArrayList;
import java.util.Random;

import unnamed.AppSettings;
import unnamed.TrackManager;

public class AudioPlayerServives extends Service
    implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener {

  /**
   * Recreated for each track by startPlayback and set to null by releasePlayer; null means nothing
   * is loaded.
   */
  private MediaPlayer mediaPlayer;

  // Binder given to clients
  private PlayerBinder binder = new PlayerBinder();

  // Player State
  public enum PlayerState {
    IDLE,
    PREPARED,
    STARTED,
    PAUSED,
    STOP,
    END,
    ERROR,
    LOADING_MORE
  }

  public class PlayerBinder extends Binder {
    public AudioPlayerServives getService() {
      // Return this instance so clients can call public methods
      return AudioPlayerServives.this;
    }
  }

  // Playlist
  private ArrayList<TrackObject> tracks = new ArrayList<>();
  /**
   * Index of currentTrack in tracks; setTracks does not adjust it, so it can end up past the end
   * of a shorter list.
   */
  private int currentIndex = 0;

  /**
   * END means no MediaPlayer exists; releasePlayer returns the state here.
   */
  private PlayerState state = PlayerState.END;
  private Random random = new Random();

  @Override
  public IBinder onBind(Intent intent) {
    // Runs here as well as in onStartCommand, so the helpers exist however the service is reached;
    // they are replaced each time, but the receiver is registered only once.
    initComponents();
    return binder;
  }

  public int getCurrentIndex() {
    return currentIndex;
  }
  // Broadcast receiver for handling of player control intents
  private BroadcastReceiver controlReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // CONNECTIVITY_ACTION is in the filter but matches no branch below, so it is ignored.
          String action = intent.getAction();
          if ("action.myz.maudio.play.next".equals(action)) {
            playNext();
          } else if ("action.myz.maudio.play.back".equals(action)) {
            playPrevious();
          } else if (action.equals("action.myz.maudio.send.pause.INTENT_AUDIO_PLAY_THIS_POSITION")) {
            // A missing extra gives position 0, the first track.
            int position = intent.getIntExtra("KEY_POSITION", 0);
            playIndex(position);

          } else if (action.equals("action.myz.maudio.send.pause.play")) {
            togglePlayPause();
          } else if (action.equals("action.myz.maudio.send.pause.close")) {
            // close player
            if (settings.isKeepServiceOnClose()) closePlayer();
            else {
              closePlayer();
              shutdown();
            }
          }
        }
      };

  AppSettings settings;
  TrackManager historyManager;

  private void initComponents() {

    // Init broadcast Receiver
    if (!receiverRegistered) {
      IntentFilter filter = new IntentFilter();
      filter.addAction("action.myz.maudio.play.next");
      filter.addAction("action.myz.maudio.play.back");
      filter.addAction("action.myz.maudio.send.pause.close");
      filter.addAction("action.myz.maudio.send.pause.play");
      filter.addAction("action.myz.maudio.send.pause.INTENT_AUDIO_PLAY_THIS_POSITION");
      filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

      registerReceiver(controlReceiver, filter);
      receiverRegistered = true;
    }

    // init settings
    settings = new AppSettings(getApplicationContext());

    // init notification
    audioNotification = new AudioNotification(getApplicationContext());

    // init history manager
    historyManager = new TrackManager(getApplicationContext());
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    initComponents();
    // START_STICKY asks the system to recreate the service if it is killed, and onStartCommand
    // then runs again and rebuilds the helpers.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (receiverRegistered) {
      unregisterReceiver(controlReceiver);
      receiverRegistered = false;
    }
    releasePlayer();
    // clear current track playing
    settings.setPlayingTrackId(-1L);

    // notify that the playing track changed
    sendBroadcast(new Intent("action.myz.intent.track.current.play"));

    // remove notification
    cancelNotification();
  }

  public void shutdown() {
    // clean up the player here
    releasePlayer();
    // stopSelf leads to onDestroy, which clears the playing id and cancels the notification.
    stopSelf(); // this is the service itself
  }

  public void closePlayer() {
    // only close player
    releasePlayer();

    setRemoveOnStop(false);

    // remove notification
    cancelNotification();

    // clear current track playing
    settings.setPlayingTrackId(-1L);

    // notify that the playing track changed
    sendBroadcast(new Intent("action.myz.intent.track.current.play"));
  }

  /**
   * Always discards the previous player first. If setup throws, the new player is kept, but the
   * state is ERROR, which togglePlayPause later treats as a cue to retry.
   */
  private void startPlayback() {

    releasePlayer();

    // check if track is empty
    if (currentTrack == null) return;

    // set current track playing
    settings.setPlayingTrackId(currentTrack.getId());

    // send broadcast to update track playing flag
    sendBroadcast(new Intent("action.myz.intent.track.current.play"));

    // init mediaplayer
    mediaPlayer = new MediaPlayer();
    state = PlayerState.IDLE;

    mediaPlayer.setOnCompletionListener(this);
    mediaPlayer.setOnBufferingUpdateListener(this);
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.setOnErrorListener(this);
    mediaPlayer.setOnInfoListener(this);
    mediaPlayer.setOnSeekCompleteListener(this);

    try {
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

      // get music url for playing
      String streamUrl =
          currentTrack.getStreamUrl() + String.format("?client_id=%1$s", settings.getClientId());

      mediaPlayer.setDataSource(streamUrl);

      // Returns immediately; onPrepared or onError reports the outcome.
      mediaPlayer.prepareAsync();

    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      state = PlayerState.ERROR;
    } catch (SecurityException e) {
      e.printStackTrace();
      state = PlayerState.ERROR;
    } catch (IllegalStateException e) {
      e.printStackTrace();
      state = PlayerState.ERROR;
    } catch (Exception e) {
      e.printStackTrace();
      state = PlayerState.ERROR;
    }
  }

  // ************** PROGRESS UPDATE ***********
  private Handler handler = new Handler();
  private boolean progressUpdating = false;
  private int seekPosition = 0;

  /**
   * Each tick schedules the next only while the state is STARTED or LOADING_MORE and
   * progressUpdating is set, so the chain ends by itself once either fails.
   */
  private void scheduleProgressUpdate() {
    handler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            if ((getState() == PlayerState.STARTED || getState() == PlayerState.LOADING_MORE)
                && progressUpdating) {
              seekPosition = getCurrentPosition();
              scheduleProgressUpdate();
              sendBroadcast(new Intent("action.myz.maudio.update.seekbar"));
            }
          }
        },
        1000);
  }

  private void startProgressUpdates() {
    // The flag keeps a second chain from starting; without it, each play call would add another
    // one-second tick.
    if (!progressUpdating) {
      progressUpdating = true;
      scheduleProgressUpdate();
    }
  }

  private void stopProgressUpdates() {
    // Passing null drops every pending post on this handler, and here it carries only progress
    // ticks.
    handler.removeCallbacksAndMessages(null);
    progressUpdating = false;
  }

  // ************  PLAYER CONTROL ********************

  public boolean play() {

    // Works only from PREPARED, PAUSED, STARTED or LOADING_MORE and returns false in IDLE, ERROR
    // or END. If sound is already playing, it still sets STARTED and refreshes the notification.
    if (mediaPlayer != null && isActiveState()) {

      if (!mediaPlayer.isPlaying()) {

        mediaPlayer.start();
        sendBroadcast(new Intent("action.myz.maudio.reload.control"));
      }
      state = PlayerState.STARTED;
      startProgressUpdates();
      updateNotification();
      return true;

    } else {
      return false;
    }
  }

  public boolean pause() {
    // Progress ticks stop even when the state check below fails.
    stopProgressUpdates();

    if (state == PlayerState.STARTED || state == PlayerState.LOADING_MORE) {
      if (mediaPlayer != null) {
        state = PlayerState.PAUSED;
        mediaPlayer.pause();
        sendBroadcast(new Intent("action.myz.maudio.reload.control"));

        updateNotification();
        return true;
      }
    }
    return false;
  }

  public void togglePlayPause() {

    // When the player is not active, a retry happens only if a player exists, the state is ERROR
    // and the current stream URL is longer than 10 characters; the current index is then replayed.
    if (mediaPlayer != null && isActiveState()) {
      if (mediaPlayer.isPlaying()) {
        pause();
      } else {
        play();
      }
    } else {
      if (mediaPlayer != null && getCurrentTrack().getStreamUrl().length() > 10)
        if (getState() == PlayerState.ERROR) {
          playIndex(getCurrentIndex());
          return;
        }
    }
  }

  /**
   * With no player it only stops the progress ticks, so repeated calls are harmless.
   */
  public void releasePlayer() {
    stopProgressUpdates();
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
      state = PlayerState.END;
    }
  }

  public void seekTo(final int position) {
    if (mediaPlayer != null && isActiveState()) {

      seekPosition = position;
      // Stays LOADING_MORE until onSeekComplete sets STARTED and restarts the ticks; seekPosition
      // holds the target meanwhile.
      state = PlayerState.LOADING_MORE;
      mediaPlayer.seekTo(position);
      stopProgressUpdates();
    }
  }

  /**
   * Returns -1 while no prepared player exists; otherwise the MediaPlayer duration in
   * milliseconds.
   */
  public int getDuration() {
    if (mediaPlayer != null) {
      if (state == PlayerState.PAUSED || state == PlayerState.PREPARED || state == PlayerState.STARTED || state == PlayerState.LOADING_MORE) {
        return mediaPlayer.getDuration();
      } else {
        return -1;
      }
    }
    return -1;
  }

  public int getCurrentPosition() {
    if (mediaPlayer != null) {
      // Reports 0 instead of querying the player in IDLE, PREPARED, ERROR or END.
      if (state == PlayerState.PAUSED || state == PlayerState.STARTED || state == PlayerState.LOADING_MORE) {
        return mediaPlayer.getCurrentPosition();
      } else {
        return 0;
      }
    }
    return 0;
  }

  /**
   * Example with 5 tracks and repeat mode 2: index -1 wraps to 4 and index 5 wraps to 0. With any
   * other mode, both cases just return and playback stops.
   */
  public void playIndex(int index) {
    if (index < 0) {
      // playlist loop
      if (settings.getRepeatMode() == 2 && tracks.size() > 0) {
        // go to the last item
        currentIndex = tracks.size() - 1;
        playIndex(currentIndex);
      }
      return;
    }

    if (index == tracks.size()) {
      // playlist finish playing
      // when repeating the whole list, go back to the first item
      if (settings.getRepeatMode() == 2 && tracks.size() > 0) {
        // set current position before play next item
        currentIndex = 0;
        // play next
        playIndex(currentIndex);
      }
      return;
    }

    // Index equal to the size was already handled above, so this catches only larger values.
    if (index > tracks.size()) {
      return;
    }

    currentTrack = tracks.get(index);
    currentIndex = index;

    // reset progress
    stopProgressUpdates();
    seekPosition = 0;
    // IDLE makes play, seekTo and the duration getters reject calls until onPrepared.
    state = PlayerState.IDLE;

    // recording play history
    recordHistory(currentTrack);

    // send broadcast reload content view
    sendBroadcast(new Intent("action.myz.maudio.update.content.view"));
    sendBroadcast(new Intent("action.myz.maudio.play.loading"));

    startPlayback();
  }

  private void recordHistory(TrackObject currentTrack) {

    // update index
    currentTrack.setIdHistory(settings.getHistoryIndex());

    // first, record to database
    if (historyManager.hasTrack(currentTrack.getId())) {
      // update existing record
      historyManager.updateHistory(currentTrack);
    } else {
      // add new
      historyManager.addTrack(currentTrack);
    }

    // update index
    settings.setHistoryIndex(settings.getHistoryIndex() + 1);

    // send broadcast reload history tab
    sendBroadcast(new Intent("action.myz.ACTION_REFRESH_HISTORY"));
  }

  public void playNext() {

    // only with a non-empty playlist
    if (tracks != null && tracks.size() > 0) {
      // Shuffle can pick the current index again. Normal mode passes currentIndex + 1 and leaves
      // wrapping at the end to playIndex.
      if (settings.isShuffle()) {
        // random play. select list index randomly
        currentIndex = random.nextInt(tracks.size());
        playIndex(currentIndex);

      } else {
        // normal play. select selected index
        playIndex(currentIndex + 1);
      }
    }
  }

  public void playPrevious() {

    // only with a non-empty playlist
    if (tracks != null && tracks.size() > 0) {
      // Normal mode passes currentIndex - 1, and playIndex wraps -1 to the last track only in
      // repeat mode 2.
      if (settings.isShuffle()) {
        // random play. select list index randomly
        currentIndex = random.nextInt(tracks.size());
        playIndex(currentIndex);

      } else {
        // normal play. select selected index
        playIndex(currentIndex - 1);
      }
    }
  }

  // ************  PLAYER CONTROL -- END -----------------

  public ArrayList<TrackObject> getTracks() {
    return tracks;
  }

  public void setTracks(ArrayList<TrackObject> tracks) {
    // Swaps the list reference without touching currentIndex or currentTrack, so the playing track
    // continues.
    this.tracks = tracks;
    // SEND BROADCAST RELOAD CONTROLER
    sendBroadcast(new Intent("action.myz.maudio.set.data.listview.player"));
  }

  /**
   * Starts blank and is set by playIndex.
   */
  private TrackObject currentTrack = new TrackObject();

  public TrackObject getCurrentTrack() {

    // Returns a new blank track when the list is empty or currentIndex is past its end;
    // currentTrack itself is left unchanged.
    if (tracks != null && tracks.size() > 0 && currentIndex < tracks.size()) {
      return currentTrack;

    } else return new TrackObject();
  }

  public PlayerState getState() {
    return state;
  }

  public boolean isActiveState() {
    return state == PlayerState.PAUSED ||
            state == PlayerState.PREPARED ||
            state == PlayerState.STARTED ||
            state == PlayerState.LOADING_MORE;

  }

  /**
   * Repeat mode 1 replays the same index; otherwise playNext runs. If playNext starts nothing, the
   * state stays STARTED.
   */
  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {

    // Update state
    state = PlayerState.STARTED;

    // repeat or next
    if (settings.getRepeatMode() == 1) {
      playIndex(currentIndex);
    } else {
      playNext();
    }
  }

  @Override
  public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

    // Update state
    state = PlayerState.ERROR;
    stopProgressUpdates();
    if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED || extra == MediaPlayer.MEDIA_ERROR_IO)
      Toast.makeText(getApplicationContext(), "Please check internet connection!", Toast.LENGTH_SHORT).show();
    // Returning true marks the error as handled, so MediaPlayer does not go on to call
    // onCompletion.
    return true;
  }

  /**
   * Does not start sound; it announces readiness and applies any stored seek target. playIndex
   * resets that target to 0.
   */
  private void handlePrepared() {
    // send broadcast play
    sendBroadcast(new Intent("action.myz.maudio.ready.play"));

    // get current track
    getCurrentTrack();

    if (seekPosition > 0) {
      mediaPlayer.seekTo(seekPosition);
    }
  }

  @Override
  public void onPrepared(MediaPlayer mediaPlayer) {
    // Update state
    state = PlayerState.PREPARED;
    handlePrepared();
  }

  @Override
  public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

    // Only values from 1 to 100 are forwarded.
    if (percent > 0 && percent <= 100) {
      Intent bufferUpdate = new Intent("action.myz.maudio.buffer.update");
      bufferUpdate.putExtra("percent", percent);
      sendBroadcast(bufferUpdate);
    }
  }

  @Override
  public void onSeekComplete(MediaPlayer mediaPlayer) {
    // send broadcast play
    sendBroadcast(new Intent("action.myz.maudio.ready.play"));
    // Set after every seek, even if the player was paused before it.
    state = PlayerState.STARTED;
    startProgressUpdates();
  }

  @Override
  public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
      // buffering start
      state = PlayerState.LOADING_MORE;
    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
      // buffering end
      sendBroadcast(new Intent("action.myz.maudio.ready.play"));
      state = PlayerState.STARTED;
    }
    return true;
  }

  public boolean isPlaying() {
    // All three must hold; in LOADING_MORE during a buffering stall, it depends on what
    // MediaPlayer.isPlaying reports.
    return mediaPlayer != null && mediaPlayer.isPlaying() && isActiveState();
  }

  // ************ NOTIFICATION ***************

  private AudioNotification audioNotification;
  private boolean notificationEnabled = true;
  private boolean removeOnStop = false;
  private boolean receiverRegistered = false;

  public void setNotificationEnabled(boolean notificationEnabled) {
    this.notificationEnabled = notificationEnabled;
  }

  /**
   * Also disables notifications, so updateNotification does nothing until
   * setNotificationEnabled(true) is called.
   */
  public void cancelNotification() {
    if (audioNotification != null) {
      audioNotification.cancelNotification();
      setNotificationEnabled(false);
    }
  }

  public void updateNotification() {
    if (notificationEnabled) {
      // LOADING_MORE counts as playing, so a buffering stall still shows the pause icon.
      if (getState() == PlayerState.STARTED || getState() == PlayerState.LOADING_MORE) {
        audioNotification.showNotification(getCurrentTrack(), true);
      } else {
        audioNotification.showNotification(getCurrentTrack(), false);
      }
    }
  }

  public void setRemoveOnStop(boolean removeOnStop) {
    this.removeOnStop = removeOnStop;
  }
}
