/*
 * Shows the tracks chooser dialog when the view is clicked. It does this only if the owner has a
 * cast session that is ready and its activity is a FragmentActivity. The existing dialog and the
 * new one share a single fragment tag and one transaction.
 */
package app.ui.tracks.chooser.click;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.ui.tracks.CastSession;
import app.ui.tracks.TracksChooserDialog;

public final class TracksChooserClickListener implements android.view.View.OnClickListener {
    public final ChooserHostActivity owner;

    public TracksChooserClickListener(ChooserHostActivity owner) {
        this.owner = owner;
    }

    @Override public final void onClick(View view) {
        CastSession castSession = owner.getCastSession();
        // If any of the three checks fails, the click does nothing. The instanceof check guards
        // the cast below.
        if (castSession != null
                && castSession.isReady() && owner.activity instanceof FragmentActivity) {
            DialogFragment tracksChooserDialog = new TracksChooserDialog();
            FragmentActivity fragmentActivity = (FragmentActivity) owner.activity;
            FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
            Fragment previous = fragmentActivity.getSupportFragmentManager().findFragmentByTag("TRACKS_CHOOSER_DIALOG_TAG");
            // Replace any chooser dialog that is already showing
            if (previous != null) {
                transaction.remove(previous);
            }
            // show adds the dialog under the same tag and commits the transaction, so the removal
            // above takes effect together with the add.
            tracksChooserDialog.show(transaction, "TRACKS_CHOOSER_DIALOG_TAG");
        }
    }
}
