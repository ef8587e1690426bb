/*
 * Immutable link record of title, URL and server that can travel in a Parcel. writeToParcel and
 * the Parcel constructor use the same order, title, url, server, and must be kept in step.
 */
package com.dorvozo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Enlace implements Parcelable {

    public final String title;
    public final String url;
    public final String server;

    public Enlace(String title, String url, String server) {
        this.title = title;
        this.url = url;
        this.server = server;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(server);
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them; swapping two lines would
     * silently exchange field values.
     */
    public Enlace(Parcel in) {
        title = in.readString();
        url = in.readString();
        server = in.readString();
    }

    public static final Parcelable.Creator<Enlace> CREATOR = new Parcelable.Creator<Enlace>() {
        public Enlace createFromParcel(Parcel in) {
            return new Enlace(in);
        }

        public Enlace[] newArray(int size) {
            return new Enlace[size];
        }
    };
}
