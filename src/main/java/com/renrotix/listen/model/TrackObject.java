/*
 * Carries one audio track's data between components as a Parcelable: owner, artwork, stream and
 * page addresses, description, duration, like and play counts, and the idFavorite, idHistory and
 * playlistId numbers. writeToParcel writes sixteen values and the parcel constructor reads them
 * back in the same order with the same primitive kinds; a mismatch in order or kind, such as an
 * int read where a long was written, garbles every field after it. playlistId and createdAt have
 * setters but no getters here, yet they are still parceled.
 */
package com.renrotix.listen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio track: what the catalogue, the radio screen and the tracks table hold about it.
 */
public class TrackObject implements Parcelable {

    private int id;
    private String title;
    /**
     * userId, likesCount and playbackCount are longs and the other numbers ints; the parcel calls
     * must keep these widths.
     */
    private long userId;
    private String username;
    private String avatarUrl;
    private String artworkUrl;
    private String description;
    private int duration;
    private long likesCount;
    private String streamUrl;
    private String permalinkUrl;
    private long playbackCount;
    private int idFavorite;
    private int idHistory;
    private int playlistId;
    private String createdAt;

    public TrackObject() {
    }

    /**
     * Reads in write order: int, string, long, four strings, int, long, two strings, long, three
     * ints, string.
     */
    protected TrackObject(Parcel in) {
        id = in.readInt();
        title = in.readString();
        userId = in.readLong();
        username = in.readString();
        avatarUrl = in.readString();
        artworkUrl = in.readString();
        description = in.readString();
        duration = in.readInt();
        likesCount = in.readLong();
        streamUrl = in.readString();
        permalinkUrl = in.readString();
        playbackCount = in.readLong();
        idFavorite = in.readInt();
        idHistory = in.readInt();
        playlistId = in.readInt();
        createdAt = in.readString();
    }

    /**
     * flags is ignored; every field is written the same way whatever the caller passes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeLong(userId);
        dest.writeString(username);
        dest.writeString(avatarUrl);
        dest.writeString(artworkUrl);
        dest.writeString(description);
        dest.writeInt(duration);
        dest.writeLong(likesCount);
        dest.writeString(streamUrl);
        dest.writeString(permalinkUrl);
        dest.writeLong(playbackCount);
        dest.writeInt(idFavorite);
        dest.writeInt(idHistory);
        dest.writeInt(playlistId);
        dest.writeString(createdAt);
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform looks up this static field to rebuild tracks and arrays of tracks from a
     * parcel.
     */
    public static final Creator<TrackObject> CREATOR = new Creator<TrackObject>() {
        @Override
        public TrackObject createFromParcel(Parcel in) {
            return new TrackObject(in);
        }

        @Override
        public TrackObject[] newArray(int size) {
            return new TrackObject[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(long likesCount) {
        this.likesCount = likesCount;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getPermalinkUrl() {
        return permalinkUrl;
    }

    public void setPermalinkUrl(String permalinkUrl) {
        this.permalinkUrl = permalinkUrl;
    }

    public long getPlaybackCount() {
        return playbackCount;
    }

    public void setPlaybackCount(long playbackCount) {
        this.playbackCount = playbackCount;
    }

    /**
     * idFavorite and idHistory are plain ints stored as given; nothing here checks them.
     */
    public int getIdFavorite() {
        return idFavorite;
    }

    public void setIdFavorite(int idFavorite) {
        this.idFavorite = idFavorite;
    }

    public int getIdHistory() {
        return idHistory;
    }

    public void setIdHistory(int idHistory) {
        this.idHistory = idHistory;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
