/*
 * Handles the outcome of resolving a mirror link for casting from MirrorsActivity. When a URI
 * resolves, it builds movie metadata from the intent's title and the movie's cover, then loads the
 * media on the remote client. Once that load succeeds, it opens the expanded cast controls and
 * finishes the activity. When resolving fails, it replaces the progress dialog with an error
 * alert. The progress dialog passed in is dismissed on both paths.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.stream.MirrorCastHelper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;
import com.dorvozo.MirrorsActivity;
import com.dorvozo.R;
import com.dorvozo.cast.ExpandedControlsActivity;

public class MirrorCastCallback implements MirrorCastHelper.MirrorCastListener {
    public final MirrorsActivity activity;
    public final RemoteMediaClient castSession;
    public final ProgressDialog progressDialog;

    public MirrorCastCallback(MirrorsActivity activity, RemoteMediaClient castSession, ProgressDialog progressDialog) {
        this.activity = activity;
        this.castSession = castSession;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResolved(Uri uri) {
        final PendingResult<RemoteMediaClient.MediaChannelResult> connectionResult;
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        // The title comes from the launching intent's nombre extra, not from the movie object.
        movieMetadata.putString("com.google.android.gms.cast.metadata.TITLE", this.activity.getIntent().getStringExtra("nombre"));
        WebImage image = new WebImage(Uri.parse(this.activity.movie.imageUrl), 0, 0);
        movieMetadata.addImage(image);
        MediaInfo.Builder builder = new MediaInfo.Builder(uri.toString());
        // The stream is always declared as buffered MP4, whatever URI was resolved.
        builder.setContentType("video/mp4");
        builder.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
        builder.setMetadata(movieMetadata);
        MediaInfo mediaInfo = builder.build();
        // true starts playback once loaded; 0 is the start position in milliseconds.
        connectionResult = this.castSession.load(mediaInfo, true, 0);
        ProgressDialog progressDialog1 = this.progressDialog;
        connectionResult.setResultCallback(result -> {
            // The dialog closes for every result; only a successful load moves on to the controls
            // screen.
            progressDialog1.dismiss();
            Status status = result.getStatus();
            if (status.isSuccess()) {
                this.activity.startActivity(new Intent(this.activity, ExpandedControlsActivity.class));
                this.activity.finish();
            }
        });
    }

    @Override
    public void onFailed() {
        this.progressDialog.dismiss();
        // The dialog is built on the activity, which finishes once the dialog is dismissed.
        new AlertDialog.Builder(this.activity).setPositiveButton("Ok", DismissClickListener.INSTANCE).setTitle(this.activity.getString(R.string.link_error)).setOnDismissListener(dialog -> this.activity.finish()).create().show();
    }
}
