package com.dorvozo.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.MediaInfo2;

/**
 * info, title and pictureUrl are inherited from MediaInfo2. The parcel order differs from the
 * constructor's argument order.
 */
public class Serie extends MediaInfo2 implements Parcelable {

    public final String thumbnail;
    public final String year;
    public final String genre2;

    public Serie(String info, String title, String year, String pictureUrl, String thumbnail, String genre2) {
        this.info = info;
        this.title = title;
        this.year = year;
        this.pictureUrl = pictureUrl;
        this.thumbnail = thumbnail;
        this.genre2 = genre2;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The order is info, title, pictureUrl, thumbnail, year, genre2. The Parcel constructor reads
     * in this same order.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(info);
        dest.writeString(title);
        dest.writeString(pictureUrl);
        dest.writeString(thumbnail);
        dest.writeString(year);
        dest.writeString(genre2);
    }

    public Serie(Parcel in) {
        info = in.readString();
        title = in.readString();
        pictureUrl = in.readString();
        thumbnail = in.readString();
        year = in.readString();
        genre2 = in.readString();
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
