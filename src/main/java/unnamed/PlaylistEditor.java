/*
 * Reuses PlaylistDialogs.askName, so the same empty-name check and refresh broadcast apply;
 * PlaylistStore then inserts the audio playlist row.
 */
package unnamed;

import android.app.Activity;

import com.renrotix.listen.R;

/**
 * Creates local audio playlists (PlaylistStore).
 */
public class PlaylistEditor {

    public static void showCreateDialog(final Activity activity) {
        PlaylistDialogs.askName(activity, R.string.playlist_new_audio, new PlaylistDialogs.OnNameListener() {
            @Override
            public void onName(String name) {
                new PlaylistStore(activity).addPlaylist(name);
            }
        });
    }
}
