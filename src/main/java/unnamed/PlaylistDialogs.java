/*
 * Each method builds an AlertDialog on the given activity and does its work in the click callback.
 * askName is shared: it trims the typed name, refuses an empty one, hands any other to an
 * OnNameListener and then broadcasts the local refresh. Adding to a local playlist reads
 * VideoPlaylistStore on the main thread and writes through VideoManager and PlaylistTrackManager.
 * Adding to a YouTube playlist lists the playlists held in AppSettings and sends the insert from
 * an AsyncLoader thread.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

import com.renrotix.listen.R;
import com.renrotix.listen.model.PlaylistObject;
import com.renrotix.listen.model.VideoObject;

import java.util.ArrayList;

/**
 * Playlist dialogs: naming a new local playlist, and adding a video to a local video playlist or to
 * one of the user's YouTube playlists. A change to a local playlist broadcasts
 * ACTION_REFRESH_MYPLAYLIST so the My Playlist lists reload; a video added to a YouTube playlist
 * broadcasts the YouTube playlist reload.
 */
public class PlaylistDialogs {
    /**
     * Broadcast after every local playlist change; receivers must register for this exact string.
     */
    static final String ACTION_REFRESH_MYPLAYLIST = "action.myz.ACTION_REFRESH_MYPLAYLIST";

    interface OnNameListener {
        void onName(String name);
    }

    public static void showCreatePlaylistDialog(final Activity activity) {
        askName(activity, R.string.playlist_new_video, new OnNameListener() {
            @Override
            public void onName(String name) {
                // Creates a video playlist row. askName has already refused an empty name, and it
                // sends the refresh broadcast after this returns.
                new VideoPlaylistStore(activity).addPlaylist(name);
            }
        });
    }

    /**
     * Asks a playlist name; an empty name is refused with a message, any other is passed on.
     */
    static void askName(final Activity activity, int title, final OnNameListener listener) {
        final EditText input = new EditText(activity);
        input.setHint(R.string.playlist_name_hint);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(R.string.playlist_create, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        // A blank name, such as three spaces, trims to empty and only shows a
                        // message; nothing is stored or broadcast.
                        if (name.isEmpty()) {
                            Toast.makeText(activity, R.string.playlist_name_empty, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        listener.onName(name);
                        // Broadcast only after onName has returned, so listeners reload after the
                        // store call is done.
                        activity.sendBroadcast(new Intent(ACTION_REFRESH_MYPLAYLIST));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showAddToPlaylistDialog(final Activity activity, final VideoObject video) {
        // Read on the main thread when the dialog opens. The list is captured, so a tap's index
        // maps to the same entry that was shown.
        final ArrayList<PlaylistEntry> playlists = new VideoPlaylistStore(activity).getPlaylists();
        if (playlists.isEmpty()) {
            Toast.makeText(activity, R.string.playlist_none, Toast.LENGTH_SHORT).show();
            return;
        }
        String[] names = new String[playlists.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = playlists.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.playlist_add_to)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is an index into names, built in the same order as playlists, so
                        // it picks the matching entry.
                        int playlistId = playlists.get(which).getId();
                        PlaylistTrackManager playlistTrackManager = new PlaylistTrackManager(activity);
                        // Checks by YouTube id before writing, so tapping a playlist that already
                        // holds the video only shows playlist_already.
                        if (playlistTrackManager.containsSong(playlistId, video.getYtId())) {
                            Toast.makeText(activity, R.string.playlist_already, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The video row is stored before the link row that points to it by YouTube
                        // id.
                        new VideoManager(activity).addVideo(video);
                        playlistTrackManager.addSong(new PlaylistTrack(playlistId, video.getYtId()));
                        activity.sendBroadcast(new Intent(ACTION_REFRESH_MYPLAYLIST));
                        Toast.makeText(activity, R.string.playlist_added, Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * Lists the signed-in user's YouTube playlists and inserts the video into the chosen one.
     */
    public static void showAddToYoutubePlaylistDialog(final Activity activity, final VideoObject video) {
        // Lists playlists from AppSettings without a network call; an empty list shows a message
        // and opens no dialog.
        final ArrayList<PlaylistObject> playlists = new AppSettings(activity).getYoutubePlaylists();
        if (playlists.isEmpty()) {
            Toast.makeText(activity, R.string.account_no_youtube_playlists, Toast.LENGTH_SHORT).show();
            return;
        }
        String[] names = new String[playlists.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = playlists.get(i).getTitle();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.playlist_add_to)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // The insert is a network call, so it runs in doInBackground. The loader
                        // isn't kept, so nothing here can cancel it and onPostExecute always runs.
                        new AsyncLoader(activity) {
                            // Carries the result from the worker thread to onPostExecute.
                            boolean added;

                            @Override
                            protected void doInBackground() {
                                added = new YoutubeClient(activity).addToPlaylist(playlists.get(which).getId(), video.getYtId());
                            }

                            @Override
                            protected void onPostExecute() {
                                if (added) {
                                    // Only a successful insert asks listeners to reload the
                                    // YouTube playlists; the message shows in both cases.
                                    activity.sendBroadcast(new Intent("action.floating.music.reload.youtube.playlist"));
                                }
                                Toast.makeText(activity, added ? R.string.playlist_added : R.string.account_add_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }.start();
                    }
                })
                .show();
    }
}
