/*
 * Declares an interface with no members.
 */
package app.ui.tracks.host;

public interface TracksChooserHost {
}
