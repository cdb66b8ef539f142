package unnamed;

/**
 * A local video playlist (table playlist_video). The external id is the YouTube playlist id of an
 * entry that stands for one, else empty.
 */
public class PlaylistEntry {
    private int id;
    private String name;
    private String externalId;

    public PlaylistEntry(int id, String name, String externalId) {
        this.id = id;
        this.name = name;
        this.externalId = externalId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getExternalId() {
        return externalId;
    }
}
