package app.ui.tracks;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.dorvozo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the names of the casting media's tracks, or one line saying there are none. It is shown
 * only while a session with media is ready.
 */
public class TracksChooserDialog extends DialogFragment {

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<MediaTrack> tracks = CastContext.getSharedInstance(getActivity()).getSessionManager().getCurrentCastSession()
                .getRemoteMediaClient().getMediaInfo().getMediaTracks();
        List<String> names = new ArrayList<>();
        if (tracks != null) {
            for (MediaTrack track : tracks) {
                names.add(track.getName());
            }
        }
        if (names.isEmpty()) {
            names.add("Sin pistas");
        }
        return new AlertDialog.Builder(getActivity(), R.style.AppDialog).setTitle("Pistas")
                .setItems(names.toArray(new String[0]), null).setPositiveButton("Ok", null).create();
    }
}
