// Stands in for ExoPlayer's load control.
package b.b.b.b;

import b.b.b.b.h1.j;

public final class t {
    /**
     * Every argument is dropped, unlike ExoPlayer's load control, which keeps them as its buffer
     * limits.
     */
    public t(j allocator, int minAudio, int minVideo, int max, int forPlayback, int afterRebuffer, int target, boolean sizeOverTime, int backBuffer, boolean keyframe) {
    }

    public static void a(int value, int min, String name, String minName) {
        if (value < min) throw new IllegalArgumentException(name + " cannot be less than " + minName);
    }
}
