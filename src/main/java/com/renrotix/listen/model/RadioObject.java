/*
 * Carries one radio item's ids, count and text fields between components as a Parcelable. Two ints
 * are written first, then six strings, and the parcel constructor reads them back in that exact
 * order; adding, removing or reordering a field in one method but not the other shifts every value
 * after it. count, createdAt, uid and webLink have setters but no getters here, yet they still
 * travel through the parcel.
 */
package com.renrotix.listen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One radio of the discover list, as its items describe it.
 */
public class RadioObject implements Parcelable {

    /**
     * id and count are ints, so they go through writeInt and readInt, not the string calls.
     */
    private int id;
    private int count;
    private String artworkUrl;
    private String createdAt;
    private String subtitle;
    private String title;
    private String uid;
    private String webLink;

    public RadioObject() {
    }

    protected RadioObject(Parcel in) {
        id = in.readInt();
        count = in.readInt();
        artworkUrl = in.readString();
        createdAt = in.readString();
        subtitle = in.readString();
        title = in.readString();
        uid = in.readString();
        webLink = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(count);
        dest.writeString(artworkUrl);
        dest.writeString(createdAt);
        dest.writeString(subtitle);
        dest.writeString(title);
        dest.writeString(uid);
        dest.writeString(webLink);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform uses this field to rebuild RadioObject instances and arrays from a parcel.
     */
    public static final Creator<RadioObject> CREATOR = new Creator<RadioObject>() {
        @Override
        public RadioObject createFromParcel(Parcel in) {
            return new RadioObject(in);
        }

        @Override
        public RadioObject[] newArray(int size) {
            return new RadioObject[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }
}
