/*
 * Mutable bean of four strings, filled through setters by PlaylistStore2 and read by
 * CommentAdapter. Each field stays null until it is set.
 */
package unnamed;

/**
 * One comment of a video, as PlaylistStore2 reads it and CommentAdapter shows it.
 */
public class Comment {
    private String author;
    private String avatarUrl;
    private String text;
    /**
     * Holds the publishedAt text as the API gave it; CommentAdapter shows it unchanged.
     */
    private String date;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
