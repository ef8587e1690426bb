/*
 * Builds the dialog from the current cast session's remote media client each time it is created.
 * The media info gives the tracks and the media status gives the active ids. A chosen row maps
 * back to its track by position.
 */
package app.ui.tracks;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.dorvozo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the names of the casting media's tracks, the active one checked, or one line saying there
 * are none. It is shown only while a session with media is ready.
 */
public class TracksChooserDialog extends DialogFragment {

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        RemoteMediaClient client = CastContext.getSharedInstance(getActivity()).getSessionManager().getCurrentCastSession()
                .getRemoteMediaClient();
        List<MediaTrack> tracks = client.getMediaInfo().getMediaTracks();
        long[] active = client.getMediaStatus().getActiveTrackIds();
        List<String> names = new ArrayList<>();
        // -1 leaves no row checked. checked takes the position the track's name is about to get:
        // for tracks with ids 1 and 2 and active ids [2], it ends as 1. When several tracks are
        // active, the last one wins.
        int checked = -1;
        if (tracks != null) {
            for (MediaTrack track : tracks) {
                for (long id : active) {
                    if (id == track.getId()) {
                        checked = names.size();
                    }
                }
                // Names are added one per track in track order, so a row's position is also its
                // index in tracks, which the tap handler relies on.
                names.add(track.getName());
            }
        }
        // The OK button only closes the dialog; a choice applies as soon as its row is tapped.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialog).setTitle("Pistas")
                .setPositiveButton("Ok", null);
        if (names.isEmpty()) {
            return builder.setItems(new String[]{"Sin pistas"}, null).create();
        }
        // A tap makes that track the casting media's active one.
        return builder.setSingleChoiceItems(names.toArray(new String[0]), checked,
                (dialog, which) -> client.setActiveMediaTracks(new long[]{tracks.get(which).getId()})).create();
    }
}
