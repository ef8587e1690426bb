package com.dorvozo.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.MediaInfo2;

/**
 * info, title and pictureUrl are inherited from MediaInfo2. The parcel order differs from the
 * constructor's argument order.
 */
public class Serie extends MediaInfo2 implements Parcelable {

    public final String backdrop;
    public final String description;
    public final String rating;

    public Serie(String info, String title, String description, String pictureUrl, String backdrop, String rating) {
        this.info = info;
        this.title = title;
        this.description = description;
        this.pictureUrl = pictureUrl;
        this.backdrop = backdrop;
        this.rating = rating;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The order is info, title, pictureUrl, backdrop, description, rating. The Parcel constructor
     * reads in this same order.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(info);
        dest.writeString(title);
        dest.writeString(pictureUrl);
        dest.writeString(backdrop);
        dest.writeString(description);
        dest.writeString(rating);
    }

    public Serie(Parcel in) {
        info = in.readString();
        title = in.readString();
        pictureUrl = in.readString();
        backdrop = in.readString();
        description = in.readString();
        rating = in.readString();
    }

    public static final Parcelable.Creator<Serie> CREATOR = new Parcelable.Creator<Serie>() {
        public Serie createFromParcel(Parcel in) {
            return new Serie(in);
        }

        public Serie[] newArray(int size) {
            return new Serie[size];
        }
    };
}
