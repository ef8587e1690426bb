package com.dorvozo.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.MediaInfo2;

/**
 * One episode of a series: info is its index, imageUrl the url the player plays. subtitle and
 * releaseDate (the picture) start null; the episode list sets them to the season name and the
 * series image before playing. The parcel holds subtitle, then the base fields.
 */
public class Episode extends MediaInfo2 implements Parcelable {

    public String subtitle;

    public Episode(String index, String title, String url) {
        this.info = index;
        this.title = title;
        this.imageUrl = url;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subtitle);
        dest.writeString(info);
        dest.writeString(title);
        dest.writeString(releaseDate);
        dest.writeString(imageUrl);
        dest.writeString(genre);
    }

    public Episode(Parcel in) {
        subtitle = in.readString();
        info = in.readString();
        title = in.readString();
        releaseDate = in.readString();
        imageUrl = in.readString();
        genre = in.readString();
    }

    public static final Parcelable.Creator<Episode> CREATOR = new Parcelable.Creator<Episode>() {
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };
}
