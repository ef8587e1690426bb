/*
 * Parcelable playlist entry holding a name, URL, group and selection flag; name, url and selected
 * can be reassigned after construction, while group is final.
 */
package com.dorvozo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ListM3U implements Parcelable {

    public String name;
    public String url;
    public final String group;
    public boolean selected;

    public ListM3U(String name, String url, String group, boolean selected) {
        this.name = name;
        this.url = url;
        this.group = group;
        this.selected = selected;
    }

    @Override public int describeContents() {
        return 0;
    }


    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(group);
        // The boolean travels as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public ListM3U(Parcel in) {
        name = in.readString();
        url = in.readString();
        group = in.readString();
        // Any nonzero byte reads back as true; fields are read in the write order name, url,
        // group, selected, and any change to one side must be mirrored on the other.
        selected = in.readByte() != 0;
    }

    public static final Creator<ListM3U> CREATOR = new Creator<ListM3U>() {
        @Override
        public ListM3U createFromParcel(Parcel in) {
            return new ListM3U(in);
        }

        @Override
        public ListM3U[] newArray(int size) {
            return new ListM3U[size];
        }
    };
}
