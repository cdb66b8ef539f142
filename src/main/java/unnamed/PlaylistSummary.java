/*
 * Holds a playlist's numeric id and display name, set once in the constructor and read back
 * through two getters.
 */
package unnamed;

/**
 * A local audio playlist (table playlist_audio).
 */
public class PlaylistSummary {
    private int id;
    private String name;

    public PlaylistSummary(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
