// Stand-in for the cast SDK's MediaMetadata (a device, not rebuilt).
package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public final List<WebImage> a = new ArrayList<>();
    private final Bundle values = new Bundle();
    /**
     * Ignores the media type, which the SDK's MediaMetadata keeps for getMediaType.
     */
    public MediaMetadata(int mediaType) {}

    public void putString(String key, String value) { values.putString(key, value); }
    public String getString(String key) { return values.getString(key); }
    public void addImage(WebImage image) { a.add(image); }
    public List<WebImage> getImages() { return a; }
}
