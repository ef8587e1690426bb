/*
 * Holds one playable channel and carries it between Android components through a Parcel. The
 * constructor copies the id, name, logo and url into the inherited info, title, pictureUrl and
 * mediaUrl, so the base class and this class start out holding the same values. writeToParcel and
 * the Parcel constructor must handle the same thirteen values in the same order, and the framework
 * rebuilds instances through CREATOR.
 */
package com.dorvozo.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.MediaInfo2;

/**
 * A channel. imageUrl is the logo and mediaUrl the url the player plays; info, title, pictureUrl
 * and headers carry the id, name, logo and the "Name:Value\r\n" header lines. The parcel holds
 * this class's fields, then the base ones.
 */
public class Stream extends MediaInfo2 implements Parcelable {

    public final String id;
    public final String url;
    public final String name;
    public final String imageUrl;
    /**
     * Unlike most fields, subtitle and favorite can change after construction, and writeToParcel
     * sends whatever value they hold at that moment.
     */
    public String subtitle;
    public final String category;
    public boolean favorite;
    public final boolean bigImage;

    public Stream(String id, String url, String name, String logo, String subtitle, String category, String headers, boolean favorite, boolean bigImage) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.imageUrl = logo;
        this.subtitle = subtitle;
        this.category = category;
        this.favorite = favorite;
        this.bigImage = bigImage;
        // The base-class fields are filled from the same arguments, so info equals id, title
        // equals name, pictureUrl equals logo and mediaUrl equals url for any Stream built here.
        this.info = id;
        this.title = name;
        this.pictureUrl = logo;
        this.mediaUrl = url;
        this.headers = headers;
    }

    /**
     * Zero because only strings and bytes are written, never file descriptors.
     */
    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(subtitle);
        dest.writeString(category);
        // Each boolean takes one byte, 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeByte((byte) (bigImage ? 1 : 0));
        dest.writeString(info);
        dest.writeString(title);
        dest.writeString(pictureUrl);
        dest.writeString(mediaUrl);
        dest.writeString(headers);
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added or moved on one side only
     * shifts every later value, so a swap of url and name would yield a channel whose url is its
     * name.
     */
    public Stream(Parcel in) {
        id = in.readString();
        url = in.readString();
        name = in.readString();
        imageUrl = in.readString();
        subtitle = in.readString();
        category = in.readString();
        favorite = in.readByte() != 0;
        bigImage = in.readByte() != 0;
        info = in.readString();
        title = in.readString();
        pictureUrl = in.readString();
        mediaUrl = in.readString();
        headers = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR when it unparcels a Stream; newArray
     * only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<Stream> CREATOR = new Parcelable.Creator<Stream>() {
        public Stream createFromParcel(Parcel in) {
            return new Stream(in);
        }

        public Stream[] newArray(int size) {
            return new Stream[size];
        }
    };
}
