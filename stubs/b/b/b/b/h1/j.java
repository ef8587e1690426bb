// Stands in for ExoPlayer's buffer allocator.
package b.b.b.b.h1;

public final class j {
    /**
     * This stub ignores both arguments, which ExoPlayer's allocator keeps.
     */
    public j(boolean trim, int segmentSize) {
    }
}
