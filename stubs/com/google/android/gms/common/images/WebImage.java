// Stand-in for Play services' WebImage (a device, not rebuilt).
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {
    private final Uri url;

    public WebImage(Uri url, int width, int height) { this.url = url; }

    public Uri getUrl() { return url; }
}
