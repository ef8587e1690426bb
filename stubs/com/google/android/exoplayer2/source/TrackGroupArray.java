// Stands in for ExoPlayer's track group array.
package com.google.android.exoplayer2.source;

/**
 * Holds nothing, unlike ExoPlayer's TrackGroupArray, which keeps a source's track groups and their
 * count.
 */
public final class TrackGroupArray {
}
