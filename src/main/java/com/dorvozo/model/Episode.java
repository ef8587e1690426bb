/*
 * Builds an episode from its index, title and URL, and moves it between screens as a Parcel.
 * writeToParcel and the Parcel constructor must list the same fields in the same order, or every
 * field after a mismatch is read into the wrong one.
 */
package com.dorvozo.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.MediaInfo2;

/**
 * One episode of a series: info is its index, mediaUrl the url the player plays. subtitle and
 * pictureUrl start null; the episode list sets them to the season name and the
 * series image before playing. The parcel holds subtitle, then the base fields.
 */
public class Episode extends MediaInfo2 implements Parcelable {

    public String subtitle;

    /**
     * subtitle, pictureUrl and headers are left unset here.
     */
    public Episode(String index, String title, String url) {
        this.info = index;
        this.title = title;
        this.mediaUrl = url;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subtitle);
        dest.writeString(info);
        dest.writeString(title);
        dest.writeString(pictureUrl);
        dest.writeString(mediaUrl);
        dest.writeString(headers);
    }

    public Episode(Parcel in) {
        subtitle = in.readString();
        info = in.readString();
        title = in.readString();
        pictureUrl = in.readString();
        mediaUrl = in.readString();
        headers = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild an Episode from a parcel.
     */
    public static final Parcelable.Creator<Episode> CREATOR = new Parcelable.Creator<Episode>() {
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };
}
