/*
 * Sets up the expanded controls screen once in onCreate: the layout, its toolbar as the action
 * bar, and the title from the current session's media metadata. The tracks button gets a click
 * listener that holds this activity wrapped as a ChooserHostActivity.
 */
package app.ui.tracks.host;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.tracks.chooser.click.ChooserHostActivity;
import app.ui.tracks.chooser.click.TracksChooserClickListener;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.dorvozo.R;

/**
 * The expanded cast controller: the casting media's title, a toolbar for the options menu and a
 * button that opens the tracks chooser.
 */
public class ExpandedControllerActivity extends AppCompatActivity implements TracksChooserHost {

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expanded_controls);
        // This must come after setContentView, because the toolbar is looked up in that layout.
        setSupportActionBar(findViewById(R.id.toolbar));
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        // The title is read only here, so media that changes while the screen is open does not
        // update it.
        MediaInfo mediaInfo = session == null ? null : session.getRemoteMediaClient().getMediaInfo();
        // Without a session or loaded media the title stays empty.
        if (mediaInfo != null) {
            ((TextView) findViewById(R.id.title)).setText(mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE));
        }
        // The listener gets a wrapper around this activity, through which it can look up the cast
        // session when the button is tapped.
        findViewById(R.id.tracks).setOnClickListener(new TracksChooserClickListener(new ChooserHostActivity(this)));
    }
}
