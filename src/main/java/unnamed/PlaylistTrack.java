package unnamed;

/**
 * One row of joinTable: a video (songId = ytId) in a local video playlist.
 */
public class PlaylistTrack {
    private int playlistId;
    private String songId = "";

    public PlaylistTrack() {
    }

    public PlaylistTrack(int playlistId, String songId) {
        this.playlistId = playlistId;
        this.songId = songId;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public String getSongId() {
        return songId;
    }
}
