/*
 * Binds a list of Stream objects to RecyclerView cards and handles taps on them. onBindViewHolder
 * fills each StreamViewHolder from `streams` and picks a big-image card or a title, subtitle and
 * thumbnail card. The holder's click listener starts Player2Activity locally, or, when a Cast
 * session exists, shows a rewarded video ad and then loads the stream on the receiver. filter and
 * restoreUnfiltered empty and refill the `streams` list object itself from the `unfilteredStreams`
 * snapshot, so `streams` must be mutable and the change is seen by anyone holding that list. The
 * favorite button toggles rows in the favoritos table and logs an analytics event.
 */
package app.stream.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.stream.AppSettings;
import app.db.PlaylistDatabase;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.dorvozo.Player2Activity;
import com.dorvozo.R;
import com.dorvozo.cast.ExpandedControlsActivity;
import com.dorvozo.model.Stream;

import java.util.ArrayList;
import java.util.List;

public class StreamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * The list shown. filter and restoreUnfiltered clear and refill this same object, and the click
   * handler compares it by identity with Player2Activity.streams to decide whether `position` must
   * be remapped.
   */
  public List<Stream> streams;
  public Context context;
  /**
   * Snapshot of `streams` taken on the first filter call. It is filled only while empty, so later
   * filters search the original items rather than the previous result.
   */
  public List<Stream> unfilteredStreams = new ArrayList<>();
  public boolean showFavoriteIcons = true;
  public boolean isFiltered = false;
  /**
   * Favorite key mode: "0" makes favorites store stream.id as stream_id, and any other value
   * stores stream.name.
   */
  public String listId = "0";
  /**
   * Selects the stream2 layout instead of stream_big, and makes a local play finish the hosting
   * Activity.
   */
  public boolean compactLayout = false;

  public StreamAdapter(Context context, List<Stream> streams) {
    this.streams = streams;
    this.context = context;
  }

  /**
   * Returns false when no filter is active, so the caller can handle the event itself; otherwise
   * it copies the snapshot back and returns true. With an empty snapshot it still returns true but
   * leaves `streams` and isFiltered as they are.
   */
  public boolean restoreUnfiltered() {
    if (!isFiltered)
      return false;

    if (unfilteredStreams.size() > 0) {
      streams.clear();
      streams.addAll(unfilteredStreams);
      notifyDataSetChanged();
      isFiltered = false;
    }
    return true;
  }

  /**
   * Holds one card's views plus the Stream bound to it. onBindViewHolder sets position, stream and
   * streamId, and every listener reads those fields at click time rather than at construction.
   */
  public class StreamViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView subtitleView;
    public ImageView thumbnailView;
    public ImageView bigImageView;
    public ImageView favoriteButton;
    /**
     * Index into the list currently shown. The click handler replaces it with the index in the
     * player's list when the shown list is another one.
     */
    public int position;
    public  Stream stream;
    public String streamId;

    /**
     * Views are looked up once here. findViewById returns null for an id missing from the inflated
     * layout, which is why favoriteButton is checked before each use.
     */
    public StreamViewHolder(View view) {
      super(view);
      titleView = view.findViewById(R.id.textView1);
      subtitleView = view.findViewById(R.id.textView2);
      thumbnailView = view.findViewById(R.id.imageView1);
      favoriteButton = view.findViewById(R.id.imageView2);
      bigImageView = view.findViewById(R.id.big_image);

      view.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

          StreamAdapter adapter = getAdapter();
          // The player needs the index in Player2Activity.streams, which a category or favourites
          // tab shows only part of. If the stream is not found, `pos` stays 0.
          if (adapter.streams != Player2Activity.streams) {
            /**
             * Si se filtro, se obtiene la posicion real
             */
            int pos = 0;
            // Matching is by reference (==), so an equal but distinct Stream object is not found.
            // Example: if the favourites tab shows items 3 and 7 of the player's list, tapping its
            // second card changes position from 1 to 7.
            for (int i = 0; i < Player2Activity.streams.size(); i++) {
              if (Player2Activity.streams.get(i) == stream) {
                pos = i;
                break;
              }
            }
            position = pos;
          }
          
          // Any exception from the Cast lookup leaves mCastSession null, so playback falls back to
          // the local player.
          CastSession mCastSession = null;
          try {
            CastContext mCastContext = CastContext.getSharedInstance(AppSettings.appContext);
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
          } catch(Exception e) {
            e.printStackTrace();
          }

          if (mCastSession == null) {
            Player2Activity.startStream(
                getAdapter().context, stream, Player2Activity.PlaybackType.STREAMING, position
            );

            // Casting context to Activity requires this adapter to be created with an Activity in
            // the compact layout.
            if (compactLayout && context != null)
              ((Activity) context).finish();
          } else {
            // The dialog stays up through the ad and the media load. It is dismissed when the
            // media client is missing, when the ad closes without a reward, or when a load result
            // arrives.
            final ProgressDialog mProgressDialog = new ProgressDialog(context, R.style.AppDialog);
            mProgressDialog.setTitle("Cast");
            mProgressDialog.setMessage("Preparando video");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();

            // A las URLs de este servidor se les agrega la lista actual como consulta
            String url = stream.url;
            // currentListUrl is appended verbatim after '?', with no parameter name or encoding.
            if (url.contains("streams.example"))
              url = url + "?" + AppSettings.currentListUrl;

            MediaMetadata mediaMetadata =
                new MediaMetadata(2);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, stream.name);
            com.google.android.gms.common.images.WebImage image = new WebImage(Uri.parse(stream.imageUrl), 0, 0);
            mediaMetadata.a.add(image);

            // Built with the remote URL as its content id and the other fields empty. The lines
            // below fill in the stream type, the HLS MIME type and the metadata before it is
            // loaded.
            final MediaInfo mediaInfo = new MediaInfo(url, -1, null, null,
                -1, null, null, null, null, null, null, null, -1, null, null);

            if (url == null)
              throw new IllegalArgumentException("contentID cannot be null");

            mediaInfo.a(2/*STREAM_TYPE_LIVE*/);

            mediaInfo.c = "application/x-mpegURL";

            mediaInfo.d = mediaMetadata;

            final CastSession session = mCastSession;
            final RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
            if (remoteMediaClient == null) {
              mProgressDialog.dismiss();
              return;
            }

            // A one-element array lets the anonymous listener set the flag in onRewarded and read
            // it in onRewardedVideoAdClosed; a captured local boolean could not be reassigned.
            final boolean[] rewarded = {false};
            RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
              @Override
              public void onRewardedVideoAdLoaded() {
                // Shows the ad as soon as it finishes loading, so the tap alone triggers it with
                // no second prompt.
                if (rewardedVideoAd.isLoaded())
                  rewardedVideoAd.show();
              }

              @Override
              public void onRewardedVideoAdOpened() {
              }

              @Override
              public void onRewardedVideoStarted() {

              }

              // Casting starts only if a reward was granted before the ad closed. Closing early
              // loads nothing and closes the progress dialog.
              @Override
              public void onRewardedVideoAdClosed() {
                if (rewarded[0]) {
                  // Loads with autoplay on and a start position of 0. On success the expanded
                  // controls screen opens; on failure only the dialog closes.
                  remoteMediaClient.load(mediaInfo, true, 0).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaClient.MediaChannelResult result) {
                      mProgressDialog.dismiss();
                      if (result.getStatus().isSuccess()) {
                        context.startActivity(new Intent(context, ExpandedControlsActivity.class));
                      }
                    }
                  });
                } else {
                  mProgressDialog.dismiss();
                }
              }

              @Override
              public void onRewarded(RewardItem rewardItem) {
                rewarded[0] = true;
              }

              @Override
              public void onRewardedVideoAdLeftApplication() {}

              @Override
              public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // When no ad can load, casting goes ahead anyway, with the same load and dismiss
                // steps as a rewarded close.
                rewarded[0] = true;
                remoteMediaClient.load(mediaInfo, true, 0).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                  @Override
                  public void onResult(RemoteMediaClient.MediaChannelResult result) {
                    mProgressDialog.dismiss();
                    if (result.getStatus().isSuccess()) {
                      context.startActivity(new Intent(context, ExpandedControlsActivity.class));
                    }
                  }
                });
              }

              @Override
              public void onRewardedVideoCompleted() {
              }
            });
            // Loading starts here. Every later step runs in the listener callbacks above, and each
            // tap installs a new listener on the shared ad instance.
            rewardedVideoAd.loadAd(context.getString(R.string.ad_bonificado), new AdRequest.Builder().build());
          }
        }
      });

      // A long press toggles the favorite just as tapping the star does. It consumes the event
      // only when that button exists.
      view.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          if (favoriteButton != null) {
            favoriteButton.performClick();
            return true;
          }
          return false;
        }
      });

      if (favoriteButton != null) {

        favoriteButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {

            AlphaAnimation animation1 = new AlphaAnimation(0.1f, 1.0f);
            animation1.setDuration(500);

            AnimationSet animationSet = new AnimationSet(false);
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(750);
            rotateAnimation.setFillAfter(true);

            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(500);

            animationSet.addAnimation(animation1);

            favoriteButton.startAnimation(animation1);

            // The in-memory flag, the star colour and the favoritos row change together, so the
            // card matches the table until the next bind.
            PlaylistDatabase sqlite = PlaylistDatabase.getInstance(context);
            if (stream.favorite) {
              stream.favorite = false;
              favoriteButton.setColorFilter((ContextCompat.getColor(context, R.color.colorPrimaryLightTransparent1)));
              // Rows are keyed by the pair (lista_id, stream_id). With listId "1" and a stream
              // named News, the row deleted is ("1", "News").
              String id = listId.equals("0") ? stream.id : stream.name;
              sqlite.database.delete("favoritos", "lista_id=? and stream_id=?", new String[]{listId, id});
            } else {
              stream.favorite = true;
              favoriteButton.setColorFilter((ContextCompat.getColor(context, R.color.colorAccent)));
              String id = listId.equals("0") ? stream.id : stream.name;

              String itemId = "";

              // Checks for an existing row first so the same (listId, id) pair is not inserted
              // twice; itemId stays empty only when no row matched.
              String query = "SELECT stream_id FROM favoritos WHERE lista_id=? AND stream_id=?";
              Cursor cursor = sqlite.database.rawQuery(query, new String[]{listId, id});
              if (cursor.moveToFirst()) {
                itemId = cursor.getString(0);
              }
              cursor.close();
              if (itemId.isEmpty()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("stream_id", id );
                contentValues.put("lista_id", listId );
                sqlite.database.insert("favoritos", null, contentValues);
              }
            }

            // Every toggle, whether adding or removing, logs the same SELECT_CONTENT event with
            // identical parameters.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Favoritos");
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Botones");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
          }
        });
      }
    }

    /**
     * Gives the anonymous listeners a handle on the enclosing adapter instance.
     */
    private StreamAdapter getAdapter() {
      return StreamAdapter.this;
    }
  }

  /**
   * Counts the current, possibly filtered, list, so it matches the indexes onBindViewHolder
   * receives.
   */
  @Override
  public int getItemCount() {
    return streams.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    // `position` indexes the list currently shown, which may be a filtered view.
    Stream stream = streams.get(position);
    
    StreamViewHolder holder = (StreamViewHolder) viewHolder;
    // Saved for the click handler, which may replace it with the index in the player's list.
    holder.position = position;
    holder.stream = stream;
    holder.streamId = stream.id;

    holder.titleView.setText(stream.name);
    holder.subtitleView.setText(stream.subtitle);

    // The star is coloured from the stream's favorite flag on every bind, so a recycled holder
    // never keeps the previous stream's colour.
    if (showFavoriteIcons) {

      if (holder.favoriteButton != null) {
        if (stream.favorite) {
          holder.favoriteButton.setColorFilter((ContextCompat.getColor(context, R.color.colorAccent)));
        } else {
          holder.favoriteButton.setColorFilter((ContextCompat.getColor(context, R.color.colorPrimaryLightTransparent1)));
        }
        holder.favoriteButton.setVisibility(View.VISIBLE);
      }


    } else if (holder.favoriteButton != null) {
      holder.favoriteButton.setVisibility(View.GONE);
    }

    // A TextView runs its marquee only while selected, so this lets a long subtitle scroll if its
    // layout uses marquee ellipsizing.
    holder.subtitleView.setSelected(true);

    // An empty imageUrl shows the bundled logo instead, because Picasso rejects an empty path.
    if (stream.imageUrl.isEmpty()) {
      holder.thumbnailView.setImageResource(R.drawable.logo);
    } else {
      Picasso.get().load(stream.imageUrl).into(holder.thumbnailView, null);
    }

    // A big-image card hides the title, subtitle, thumbnail and favorite button. The other
    // branch shows them again for recycled holders, with or without an image URL.
    if (stream.bigImage && !stream.imageUrl.isEmpty()) {
      // 2 dp converted to pixels, truncated to an int; for example, 6 px at density 3.0.
      int margin = (int) (2 * context.getResources().getDisplayMetrics().density);

      ((View)holder.bigImageView.getParent()).setBackgroundResource(R.drawable.cardview_border3);
      ((View)holder.bigImageView.getParent()).setPadding(0, margin, 0, 0);

      holder.bigImageView.setVisibility(View.VISIBLE);

      holder.titleView.setVisibility(View.GONE);
      holder.subtitleView.setVisibility(View.GONE);
      holder.thumbnailView.setVisibility(View.GONE);
      if (holder.favoriteButton != null)
        holder.favoriteButton.setVisibility(View.GONE);

      Picasso.get().load(stream.imageUrl).into(holder.bigImageView, null);
    } else {
      ((View)holder.bigImageView.getParent()).setBackgroundResource(0);
      ((View)holder.bigImageView.getParent()).setPadding(0, 0, 0, 0);

      holder.bigImageView.setVisibility(View.GONE);

      holder.titleView.setVisibility(View.VISIBLE);
      holder.subtitleView.setVisibility(View.VISIBLE);
      holder.thumbnailView.setVisibility(View.VISIBLE);
      if (holder.favoriteButton != null)
        holder.favoriteButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Both layouts use the same holder class, so whichever views a layout lacks come back null in
   * the holder.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

    View itemView;
    if (compactLayout)
      itemView = LayoutInflater.from(context).inflate(R.layout.stream2, viewGroup, false);
    else
      itemView = LayoutInflater.from(context).inflate(R.layout.stream_big, viewGroup, false);
    return new StreamViewHolder(itemView);
  }


  /**
   * Keeps the snapshot items whose name contains the query, ignoring case. Example: "Cine" keeps
   * "Cinema HD" and "cine club". An empty query keeps every item but still leaves isFiltered true.
   */
  public void filter(String queryOriginal) {

    if (unfilteredStreams.size() == 0) {
      unfilteredStreams.addAll(streams);
    }
    isFiltered = true;
    streams.clear();

    String query = queryOriginal.toLowerCase();
    for (Stream stream: unfilteredStreams) {
      String name = stream.name;
      if (name.toLowerCase().contains(query)) {
        streams.add(stream);
      }
    }
    notifyDataSetChanged();
  }
}
