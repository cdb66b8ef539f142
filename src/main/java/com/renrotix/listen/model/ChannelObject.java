/*
 * Holds a channel's id, title and image address and carries them between components as a
 * Parcelable, as in the "object" extra that ChannelActivity reads. The parcel constructor reads
 * the three strings in the same order writeToParcel writes them, so a new field must go in at the
 * same place in both.
 */
package com.renrotix.listen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One YouTube channel: its id, title and picture.
 */
public class ChannelObject implements Parcelable {

    private String id;
    private String title;
    private String image;

    public ChannelObject() {
    }

    protected ChannelObject(Parcel in) {
        id = in.readString();
        title = in.readString();
        image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform uses this field to rebuild channels and channel arrays from a parcel.
     */
    public static final Creator<ChannelObject> CREATOR = new Creator<ChannelObject>() {
        @Override
        public ChannelObject createFromParcel(Parcel in) {
            return new ChannelObject(in);
        }

        @Override
        public ChannelObject[] newArray(int size) {
            return new ChannelObject[size];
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
}
