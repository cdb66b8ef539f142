/*
 * Builds and posts one media-control notification for a track, always under the same static id, so
 * each post replaces the previous one. showNotification hands the work to a shared single-thread
 * worker. The worker loads the artwork, falling back to a bundled drawable, and then uses the
 * channel-based builder on Android O and later or the legacy builder below it. Both builders fill
 * the same custom layout with cover, title, a play/pause button whose icon follows isPlaying, and
 * a close button, each firing a broadcast action; tapping the body opens MainActivity as the
 * launcher would. cancelNotification removes the notification by the same id.
 */
package com.renrotix.listen.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.renrotix.listen.MainActivity;
import com.renrotix.listen.R;
import com.renrotix.listen.model.TrackObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BitmapLoader;

public class AudioNotification extends BroadcastReceiver {
  private Context context;

  /**
   * The same id is used to create the channel and to tag the builder; creating a channel whose id
   * already exists updates it rather than adding a second one.
   */
  private String channelId = "my_channel_id_102";
  /**
   * Static, so show and cancel calls from different instances address the same notification.
   */
  private static int notificationId = 102;
  private NotificationManager notificationManager;
  /**
   * Written only inside the worker task; the build methods receive the bitmap as a parameter.
   */
  private Bitmap cover;
  // One worker for all notifications, so each is built and posted in the order it was asked for.
  private static final ExecutorService worker = Executors.newSingleThreadExecutor();

  /**
   * Keeps the application context rather than the caller's, since it is used later on the worker
   * thread.
   */
  public AudioNotification(Context context) {
    this.context = context.getApplicationContext();
    notificationManager =
        (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /**
   * Returns at once. Calls run one at a time in the order made, so the isPlaying value of the last
   * call is the one left showing.
   */
  public void showNotification(final TrackObject track, final boolean isPlaying) {

    worker.execute(
            new Runnable() {
              @Override
              public void run() {
                // Runs on the worker, off the caller's thread; a null result is replaced by the
                // bundled audio icon below.
                cover = BitmapLoader.load(track.getArtworkUrl());

                if (cover == null)
                  cover = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_audio);

                // Notification channels exist only from API 26 (O), so older devices take the
                // legacy path.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                  buildChannelNotification(track, cover, isPlaying);
                else buildLegacyNotification(track, cover, isPlaying);
              }
            });
  }

  private void buildChannelNotification(TrackObject track, Bitmap cover, boolean isPlaying) {

    // Keeps the API 26 classes behind a version check inside the method as well.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

      // The user-visible name of the channel.
      CharSequence name = track.getTitle();

      // Recreated on every call with the track title as its name, so the channel's visible name
      // follows the latest track.
      NotificationChannel mChannel =
          new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);
      NotificationCompat.Builder notificationBuilder =
          new NotificationCompat.Builder(context, channelId)
              .setSmallIcon(R.mipmap.ic_launcher)
              .setLargeIcon(cover)
              .setContentTitle(track.getTitle())
              .setContentText(track.getTitle())
              .setAutoCancel(false)
              .setChannelId(channelId);

      // On O and later the channel must exist before notify, or the notification is not shown.
      notificationManager.createNotificationChannel(mChannel);

      Intent notificationIntent = new Intent(context, MainActivity.class);
      notificationIntent.setAction(Intent.ACTION_MAIN);
      notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      // Request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent across posts and
      // refreshes its extras.
      PendingIntent pendingIntent =
          PendingIntent.getActivity(context, 100, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      // a click event
      Intent close = new Intent("action.myz.maudio.send.pause.close");
      Intent play = new Intent("action.myz.maudio.send.pause.play");
      Intent next = new Intent("action.myz.maudio.play.next");
      // All three share request code 0, but their actions differ, so they stay distinct
      // PendingIntents.
      PendingIntent playpausependingIntent = PendingIntent.getBroadcast(context, 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
      PendingIntent nextpendingIntent = PendingIntent.getBroadcast(context, 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
      PendingIntent closependingIntent = PendingIntent.getBroadcast(context, 0, close, PendingIntent.FLAG_UPDATE_CURRENT);

      // init remote view
      RemoteViews notificationView =
          new RemoteViews(context.getPackageName(), R.layout.audio_notification);

      if (cover != null) notificationView.setImageViewBitmap(R.id.imageView1, cover);

      notificationView.setTextViewText(R.id.tvTitle, track.getTitle());

      // Shows pause while playing and play while paused; either way a tap sends the same toggle
      // broadcast.
      int playPauseIcon = isPlaying ? R.drawable.ic_pause_no_circle : R.drawable.ic_play_no_circle;
      notificationView.setImageViewResource(R.id.btnPlay1, playPauseIcon);
      notificationView.setOnClickPendingIntent(R.id.btnPlay1, playpausependingIntent);
      notificationView.setOnClickPendingIntent(R.id.btnClose1, closependingIntent);
      notificationBuilder.setContentIntent(pendingIntent);
      notificationBuilder.setCustomContentView(notificationView);

      Notification notification = notificationBuilder.build();
      // Ongoing while playing, so it can't be swiped away; when paused only FLAG_INSISTENT is
      // added, so it can be dismissed.
      if (isPlaying) notification.flags |= Notification.FLAG_ONGOING_EVENT;
      else notification.flags |= Notification.FLAG_INSISTENT;
      notificationManager.notify(notificationId, notification);
    }
  }

  /**
   * On pre-O devices the channel id given to the builder is ignored, and PRIORITY_MAX sets the
   * ordering instead.
   */
  public void buildLegacyNotification(TrackObject track, Bitmap cover, boolean isPlaying) {
    NotificationCompat.Builder notificationBuilder =
        new NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification_24px)
            .setTicker(track.getTitle())
            .setLargeIcon(cover)
            .setContentTitle(track.getTitle())
            .setAutoCancel(false)
            .setPriority(Notification.PRIORITY_MAX);

    Intent notificationIntent = new Intent(context, MainActivity.class);
    notificationIntent.setAction(Intent.ACTION_MAIN);
    notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    PendingIntent pendingIntent =
        PendingIntent.getActivity(context, 100, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    // a click event
    Intent close = new Intent("action.myz.maudio.send.pause.close");
    Intent play = new Intent("action.myz.maudio.send.pause.play");
    Intent next = new Intent("action.myz.maudio.play.next");
    PendingIntent playpausependingIntent = PendingIntent.getBroadcast(context, 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
    PendingIntent nextpendingIntent = PendingIntent.getBroadcast(context, 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
    PendingIntent closependingIntent = PendingIntent.getBroadcast(context, 0, close, PendingIntent.FLAG_UPDATE_CURRENT);

    // init remote view
    RemoteViews notificationView =
        new RemoteViews(context.getPackageName(), R.layout.audio_notification);

    if (cover != null) notificationView.setImageViewBitmap(R.id.imageView1, cover);

    notificationView.setTextViewText(R.id.tvTitle, track.getTitle());

    int playPauseIcon = isPlaying ? R.drawable.ic_pause_no_circle : R.drawable.ic_play_no_circle;
    notificationView.setImageViewResource(R.id.btnPlay1, playPauseIcon);
    notificationView.setOnClickPendingIntent(R.id.btnPlay1, playpausependingIntent);
    notificationView.setOnClickPendingIntent(R.id.btnClose1, closependingIntent);
    notificationBuilder.setContentIntent(pendingIntent);
    Notification notification = notificationBuilder.build();
    // Pre-O way of attaching the layout: it is set on the built notification instead of through
    // setCustomContentView.
    notification.contentView = notificationView;
    if (isPlaying) notification.flags |= Notification.FLAG_ONGOING_EVENT;
    else notification.flags |= Notification.FLAG_INSISTENT;
    
    notification.flags |= Notification.FLAG_INSISTENT;

    notificationManager.notify(notificationId, notification);
  }

  /**
   * Cancels at once; a build already queued on the worker is not removed and still posts
   * afterwards.
   */
  public void cancelNotification() {
    notificationManager.cancel(notificationId);
  }

  /**
   * Does nothing; the button broadcasts are handled by the receiver that AudioPlayerServives
   * registers.
   */
  @Override
  public void onReceive(Context context, Intent intent) {}
}
