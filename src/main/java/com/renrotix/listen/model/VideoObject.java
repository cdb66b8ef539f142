/*
 * Carries one video between components as a Parcelable; PlayerService shows its name and builds
 * the embed address from its ytId, and the list screens pass lists of it to AppUtils.playVideos.
 * writeToParcel writes eleven values, six strings, four ints and one long, and the parcel
 * constructor reads them in the same order and kinds, so both must change together. playlistId has
 * a setter but no getter here.
 */
package com.renrotix.listen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video: what the video lists show and what the video table stores.
 */
public class VideoObject implements Parcelable {

    private String name;
    private String author;
    private String image;
    /**
     * The floating player puts this value into the embed address it loads, so it must be set on
     * any video handed to it.
     */
    private String ytId;
    private int favorite;
    private int history;
    private int duration;
    /**
     * The only long field; the parcel uses writeLong and readLong for it, in the eighth position.
     */
    private long viewCount;
    private String date;
    /**
     * Kept as a string, not a boolean, and copied through unchanged.
     */
    private String live;
    private int playlistId;

    public VideoObject() {
    }

    protected VideoObject(Parcel in) {
        name = in.readString();
        author = in.readString();
        image = in.readString();
        ytId = in.readString();
        favorite = in.readInt();
        history = in.readInt();
        duration = in.readInt();
        viewCount = in.readLong();
        date = in.readString();
        live = in.readString();
        playlistId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(image);
        dest.writeString(ytId);
        dest.writeInt(favorite);
        dest.writeInt(history);
        dest.writeInt(duration);
        dest.writeLong(viewCount);
        dest.writeString(date);
        dest.writeString(live);
        dest.writeInt(playlistId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds videos from a parcel, including each element of a list read with
     * getParcelableArrayListExtra.
     */
    public static final Creator<VideoObject> CREATOR = new Creator<VideoObject>() {
        @Override
        public VideoObject createFromParcel(Parcel in) {
            return new VideoObject(in);
        }

        @Override
        public VideoObject[] newArray(int size) {
            return new VideoObject[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getYtId() {
        return ytId;
    }

    public void setYtId(String ytId) {
        this.ytId = ytId;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getHistory() {
        return history;
    }

    public void setHistory(int history) {
        this.history = history;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLive() {
        return live;
    }

    public void setLive(String live) {
        this.live = live;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }
}
