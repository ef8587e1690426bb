// Stands in for ExoPlayer's player interface and its event listener.
package b.b.b.b;

import b.b.b.b.f1.j;

import com.google.android.exoplayer2.source.TrackGroupArray;

public interface m0 {
    interface b_2 {
        void a(u0 timeline, Object manifest, int reason);

        void a(TrackGroupArray trackGroups, j trackSelections);

        void a(boolean isLoading);

        void a(boolean playWhenReady, int playbackState);

        void a(k0 playbackParameters);

        void b(int shuffleMode);

        void a(int repeatMode);

        void b(boolean isPlaying);

        void c(boolean shuffleModeEnabled);

        void a();

        void a(w error);

        void c(int reason);
    }
}
