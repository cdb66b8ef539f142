/*
 * Holds a playlist's id, title, image and item count and passes it between screens as a
 * Parcelable, as in the "playlist" extra that MyPlaylistYoutubeActivity reads. The parcel
 * constructor reads three strings and then an int in exactly the order writeToParcel writes them;
 * the two must change together or every later field shifts.
 */
package com.renrotix.listen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One YouTube playlist: its id, title, picture and number of videos.
 */
public class PlaylistObject implements Parcelable {

    private String id;
    private String title;
    private String image;
    private int itemCount;

    public PlaylistObject() {
    }

    protected PlaylistObject(Parcel in) {
        id = in.readString();
        title = in.readString();
        image = in.readString();
        itemCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeInt(itemCount);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform uses this field to rebuild playlists and arrays of them from a parcel.
     */
    public static final Creator<PlaylistObject> CREATOR = new Creator<PlaylistObject>() {
        @Override
        public PlaylistObject createFromParcel(Parcel in) {
            return new PlaylistObject(in);
        }

        @Override
        public PlaylistObject[] newArray(int size) {
            return new PlaylistObject[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
