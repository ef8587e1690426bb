// Stands in for ExoPlayer's HLS media source and its factory.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import b.b.b.b.d1.k;
import b.b.b.b.h1.f_2;

public final class HlsMediaSource extends k {
    HlsMediaSource(Uri uri, f_2.a_2 factory) {
        super(uri, factory, true);
    }

    public interface DataSourceFactory {
        f_2 a(int dataType);
    }

    public static final class Factory {
        private final DataSourceFactory factory;

        public Factory(DataSourceFactory factory) {
            this.factory = factory;
        }

        /**
         * The flag is ignored and the same factory is returned, while ExoPlayer's factory stores
         * the setting for the sources it creates.
         */
        public Factory a(boolean allowChunklessPreparation) {
            return this;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, () -> factory.a(4));
        }
    }
}
