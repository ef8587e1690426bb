/*
 * Holds a movie's details in final fields, also fills the MediaInfo2 fields the player reads, and
 * carries everything between activities as a Parcel. Both constructors set every field. The Parcel
 * constructor reads in exactly the order writeToParcel writes, so a field added to one must go
 * into the other at the same place.
 */
package com.dorvozo.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.MediaInfo2;

/**
 * A movie. imageUrl is the cover and genre its text; mediaUrl holds the url the player plays and
 * headers, the request headers, stays null. pictureUrl is the cover too, and subtitle is
 * "date - genre". The parcel holds this class's fields, then the base ones.
 */
public class Movie extends MediaInfo2 implements Parcelable {

    public final String id;
    public final String imageUrl;
    public final String date;
    public final String genre;
    public final String rating;
    public final String description;
    public final String subtitle;

    public Movie(String id, String title, String cover, String url, String date, String genre, String rating, String description) {
        this.id = id;
        this.imageUrl = cover;
        this.date = date;
        this.genre = genre;
        this.rating = rating;
        this.description = description;
        // Built by string concatenation: date "2019" and genre "Drama" give "2019 - Drama", and a
        // null part shows as "null".
        this.subtitle = date + " - " + genre;
        // The movie id is also stored as info, so it appears twice in the parcel.
        this.info = id;
        this.title = title;
        this.pictureUrl = cover;
        this.mediaUrl = url;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(imageUrl);
        dest.writeString(date);
        dest.writeString(genre);
        dest.writeString(rating);
        dest.writeString(description);
        dest.writeString(subtitle);
        dest.writeString(info);
        dest.writeString(title);
        dest.writeString(pictureUrl);
        dest.writeString(mediaUrl);
        dest.writeString(headers);
    }

    /**
     * Restores subtitle as it was written instead of rebuilding it from date and genre.
     */
    public Movie(Parcel in) {
        id = in.readString();
        imageUrl = in.readString();
        date = in.readString();
        genre = in.readString();
        rating = in.readString();
        description = in.readString();
        subtitle = in.readString();
        info = in.readString();
        title = in.readString();
        pictureUrl = in.readString();
        mediaUrl = in.readString();
        headers = in.readString();
    }

    /**
     * Lets Android rebuild the Movie when an intent extra is read, as MovieActivity and
     * MirrorsActivity do.
     */
    public static final Parcelable.Creator<Movie> CREATOR = new Parcelable.Creator<Movie>() {
        public Movie createFromParcel(Parcel in) {
            return new Movie(in);
        }

        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };
}
