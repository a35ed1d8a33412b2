/*
 * Binds a list of PlaceItem attachments to a RecyclerView and picks a row kind from each item's
 * getSubtitle() string: image or static map, video, link preview, or calendar event. All video
 * rows share one ExoPlayer. A row that is tapped takes the player over from whichever view the
 * VideoHost reports, loads its own media source and plays, while the previous row falls back to
 * its thumbnail. Image and map rows open a full-screen zoomable dialog or MapViewActivity, and
 * link rows open in a Custom Tab. Event rows either report date, time, location and removal taps
 * to the AttachmentListener or, when read-only, offer to insert the event into the device
 * calendar. setListener() has to be called before rows are created, because the link and event
 * holders read the listener in their constructors.
 */
package kr.co.lanleto.companity;

import app.image.ImageLoader;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import androidx.browser.customtabs.CustomTabsIntent;

import app.image.GeoItem;
import app.model.PlaceItem;

import config.PaperConstants;
import dialog.MessageBox;
import dialog.MessageBoxListener;
import util.KeyboardUtil;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import kr.co.lanleto.companity.photoview.PhotoView;
import kr.co.lanleto.everwork.R;

import com.google.android.exoplayer2.ExoPlayer;
/**
 * editable switches on the edit controls: delete buttons, the event title field and the all-day
 * toggle. layoutMode changes sizing: 2 leaves image height unconstrained with FIT_CENTER scaling,
 * and 3 fixes the video and image row heights.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list, replaced as a whole by setItems(). Every handler indexes it directly with
     * getAdapterPosition(), so it must hold the same rows the RecyclerView was last notified
     * about.
     */
    private ArrayList<PlaceItem> items;
    /**
     * Width in pixels that is passed as the override width to every image and video-thumbnail
     * load.
     */
    private int imageWidth;
    /**
     * May be null. Link and event rows read it while they are being constructed, and the delete
     * buttons of editable video, image and event rows call it directly, so an editable adapter
     * needs a listener before its first rows exist.
     */
    private AttachmentListener listener;
    /**
     * Only the values 2 and 3 are tested. Any other value gets CENTER_CROP scaling and the
     * companity_imageContent_height load height.
     */
    private int layoutMode;
    // video URIs keyed by the attachment URL
    private HashMap<String,Uri> uriCache = new HashMap<>();
    /**
     * One player is shared by all video rows. Only the row recorded in videoHost shows its output,
     * and a row takes it over on tap.
     */
    private ExoPlayer player;
    /**
     * Records the current owner of the shared player. Rows compare their URI and player view
     * against it to decide whether the source must be reloaded.
     */
    private VideoHost videoHost;
    /**
     * Adapter position of the event row whose title last gained focus, or -1 before any has. It is
     * shared by every event row, so only one row's text watcher writes into items.
     */
    private int focusedPosition = -1;
    private boolean editable;
    /**
     * Set only for a read-only adapter, in onAttachedToRecyclerView(). Event rows created while it
     * is non-null forward their touches to its parent.
     */
    private RecyclerView recyclerView;

    /**
     * Each callback gets the adapter position at tap time. Every onRemoveClick() call is followed
     * at once by notifyItemRemoved() at that position, and the adapter never edits items itself.
     * The implementation therefore has to remove the entry from the list given to setItems(), or
     * the RecyclerView's item count goes out of step with the data.
     */
    public interface AttachmentListener {
        void onRemoveClick(int position);
        /**
         * type is 3 for the start date and 4 for the end date.
         */
        void onDateClick(int type, int position);
        /**
         * type is 1 for the start time and 2 for the end time.
         */
        void onTimeClick(int type, int position);
        /**
         * Called from an event row's place text when a listener exists. Without a listener, the
         * row opens the map itself.
         */
        void onLocationClick(int position);
    }

    /**
     * Owner of the view that currently holds the shared player. Holders compare their own URI and
     * player view with getUri() and getPlayerView() to decide whether they must take the player
     * over.
     */
    public interface VideoHost {
        VisibilityView getVisibilityView();
        View getThumbnailView();
        PlayerView getPlayerView();
        /**
         * The row passes its own URI, player view, visibility view and thumbnail container. The
         * host returns them through the getters, so the next row to take over can hide this row's
         * player and show its thumbnail again.
         */
        void attachPlayer(Uri videoUri, PlayerView playerView, VisibilityView visibilityView, View thumbImage);
        Uri getUri();
    }

    /**
     * items starts as an empty list, so getItemCount() is 0 until setItems() is called.
     */
    AttachmentAdapter(int imageWidth, ExoPlayer player, VideoHost videoHost, int layoutMode, boolean editable) {
        this.imageWidth = imageWidth;
        this.player = player;
        this.videoHost = videoHost;
        this.layoutMode = layoutMode;
        items = new ArrayList<>();
        this.editable = editable;
    }

    public void setListener(AttachmentListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list by reference and sends no change notification, so the caller must
     * notify afterwards, and later changes the caller makes to that list are seen directly.
     */
    public void setItems(ArrayList<PlaceItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null getSubtitle() makes the string switch throw NullPointerException. Unknown strings
        // give -1, which onCreateViewHolder sends to its final branch, so such items become image
        // rows loaded from getUrl().
        switch (items.get(position).getSubtitle()) {
            case "image":
            case "map":
                return 2;
            case "video":
                return 1;
            case "link":
                return 3;
            case "event":
                return 4;
            default:
                return -1;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only the read-only adapter keeps the RecyclerView. Event holder constructors check it to
        // decide whether to forward touches, so this must run before those holders are created.
        if (!editable) {
            this.recyclerView = recyclerView;
        }
    }

    /**
     * Dispatches on the holder class, which onCreateViewHolder chose from getItemViewType(). The
     * same position is read repeatedly from items, so the list must not change during binding.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Context ctx = holder.itemView.getContext();
        if (holder instanceof ImageViewHolder) {
            ImageView imageView = ((ImageViewHolder) holder).imageView;
            boolean isMap = items.get(position).getSubtitle().equals("map");
            String url;
            if (isMap) {
                // The static map URL is built from the item's latitude, longitude, the static map
                // key and getPhone().
                url = KeyboardUtil.getStaticMapUrl(items.get(position).getLatitude(), items.get(position).getLongitude(), PaperConstants.STATIC_MAP_KEY, items.get(position).getPhone(), 0, 0);
            } else {
                url = items.get(position).getUrl();
            }

            // Integer.MIN_VALUE is the same value as Glide's Target.SIZE_ORIGINAL, so in
            // layoutMode 2 the height is not forced. Other modes use the content-height dimension.
            // Map images skip the disk cache, while other images cache their source data.
            ImageLoader.with(ctx)
                    .load(url)
                    .placeholder(new ColorDrawable(Color.BLACK))
                    .override(imageWidth, layoutMode == 2 ? Integer.MIN_VALUE : KeyboardUtil.getDimenPixels(imageView.getContext(), R.dimen.companity_imageContent_height))
                    .fitCenter()
                    .diskCacheStrategy(isMap ? DiskCacheStrategy.NONE : DiskCacheStrategy.DATA)
                    .into(imageView);

        } else if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            // Cleared first, so a tap on the row shows the not-ready toast until one of the
            // branches below gives the row a URI.
            videoHolder.uriReady = false;
            // isEnabled() marks a local file here, and getUrl() then holds a file path.
            boolean isLocal = items.get(position).isEnabled();
            String url = items.get(position).getUrl();
            ImageLoader.with(ctx)
                    .load(url)
                    .override(imageWidth, Integer.MIN_VALUE)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(videoHolder.thumbnail);
            // There are three cases. A local path is always turned into a file URI and cached
            // under the path. An uncached remote URL is parsed and cached. A cached URL reuses its
            // URI. The first two cases fall through to the thumbnail reset below.
            if (isLocal) {
                Uri localUri = Uri.fromFile(new File(items.get(position).getUrl()));
                uriCache.put(url, localUri);
                videoHolder.setVideoUri(localUri);
            } else if (!uriCache.containsKey(url)) {
                String originUrl = items.get(position).getUrl();
                Uri originUri = Uri.parse(originUrl);
                uriCache.put(originUrl, originUri);
                videoHolder.setVideoUri(originUri);
            } else if (uriCache.get(url) != null) {
                Uri videoUri = uriCache.get(url);
                // only reset the view when the holder gets a different video
                if (videoHolder.videoUri == null || videoUri.compareTo(videoHolder.videoUri) != 0) {
                    videoHolder.setVideoUri(videoUri);
                    videoHolder.thumbContainer.setVisibility(View.VISIBLE);
                    videoHolder.playerView.setVisibility(View.GONE);
                }
                videoHolder.uriReady = true;
                return;
            }
            // A newly set URI always starts behind the thumbnail with the player view hidden.
            videoHolder.thumbContainer.setVisibility(View.VISIBLE);
            videoHolder.playerView.setVisibility(View.GONE);
        } else if (holder instanceof LinkViewHolder) {
            LinkViewHolder linkHolder = (LinkViewHolder) holder;
            // The thumbnail URL comes from getCountry(), the title from getCity(), the shown URL
            // from getZipCode() and the snippet from getRegion(). A tap opens whatever text the
            // URL field shows.
            ImageLoader.with(linkHolder.thumbImage.getContext())
                    .load(items.get(position).getCountry())
                    .centerCrop()
                    .placeholder(R.drawable.preview)
                    .override(400,400)
                    .into(linkHolder.thumbImage);
            linkHolder.titleText.setText(items.get(position).getCity());
            linkHolder.urlText.setText(items.get(position).getZipCode());
            linkHolder.snippetText.setText(items.get(position).getRegion());
        } else if (holder instanceof EventViewHolder){
            EventViewHolder holder1 = (EventViewHolder) holder;
            PlaceItem placeItem = items.get(position);
            // Setting the title fires the row's text watcher. The watcher only writes back when
            // this position is focusedPosition; otherwise it unhooks itself.
            holder1.titleEdit.setText(placeItem.getNote());
            // A null getPhone() shows a single space.
            holder1.placeText.setText(placeItem.getPhone() == null ? " " : placeItem.getPhone());
            Calendar calendar = Calendar.getInstance();
            // End side: a non-zero getEndTime() is a full timestamp and gives both date and time.
            // Otherwise the date comes from getUpdatedTime() and the time of day from getScore().
            if (placeItem.getEndTime() != 0){
                calendar.setTimeInMillis(placeItem.getEndTime());
                holder1.dateToText.setText(DateFormat.getDateInstance(DateFormat.LONG).format(calendar.getTime()));
                // Hour and minute are zero-padded to two digits. For example, 9 hours and 5
                // minutes shows as 09:05.
                holder1.timeToText.setText(String.format("%s:%s", calendar.get(Calendar.HOUR_OF_DAY) > 9 ? String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) : "0"+calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE) > 9 ? String.valueOf(calendar.get(Calendar.MINUTE)) : "0"+calendar.get(Calendar.MINUTE)));
            }else{
                if (placeItem.getScore() != null){
                    // getScore() holds milliseconds since midnight. For example, 34,200,000 gives
                    // hour 9 and minute 30, shown as 09:30. The % 24 and % 60 keep larger values
                    // in range.
                    int hour = (placeItem.getScore()/(1000*60*60))%24;
                    int minute = (placeItem.getScore()/(1000*60))%60;
                    String hourtime = hour == 12 ? String.valueOf(12) : hour > 9 ? String.valueOf(hour) : "0"+String.valueOf(hour);
                    String minutetime = minute > 9 ? String.valueOf(minute) : "0"+String.valueOf(minute);
                    holder1.timeToText.setText(hourtime+":"+minutetime);
                }else{
                    holder1.timeToText.setText("");
                }

                // Zero means no date and clears the field.
                if (placeItem.getUpdatedTime() != 0){
                    holder1.dateToText.setText(DateFormat.getDateInstance(DateFormat.LONG).format(new Date(placeItem.getUpdatedTime())));
                }else{
                    holder1.dateToText.setText("");
                }
            }
            // The start side mirrors the end side, using getStartTime(), getRank() and
            // getCreatedTime().
            if (placeItem.getStartTime() != 0){
                calendar.setTimeInMillis(placeItem.getStartTime());
                holder1.dateFromText.setText(DateFormat.getDateInstance(DateFormat.LONG).format(calendar.getTime()));
                holder1.timeFromText.setText(String.format("%s:%s", calendar.get(Calendar.HOUR_OF_DAY) > 9 ? String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) : "0"+calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE) > 9 ? String.valueOf(calendar.get(Calendar.MINUTE)) : "0"+calendar.get(Calendar.MINUTE)));
            }else{
                if (placeItem.getRank() != null){
                    // Example: a getRank() of 50,400,000 ms gives hour 14 and minute 0, shown as
                    // 14:00.
                    int hour = (placeItem.getRank()/(1000*60*60))%24;
                    int minute = (placeItem.getRank()/(1000*60))%60;
                    String hourtime = hour == 12 ? String.valueOf(12) : hour > 9 ? String.valueOf(hour) : "0"+String.valueOf(hour);
                    String minutetime = minute > 9 ? String.valueOf(minute) : "0"+String.valueOf(minute);
                    holder1.timeFromText.setText(hourtime+":"+minutetime);
                }else{
                    holder1.timeFromText.setText("");
                }
                if (placeItem.getCreatedTime() != 0){
                    holder1.dateFromText.setText(DateFormat.getDateInstance(DateFormat.LONG).format(new Date(placeItem.getCreatedTime())));
                }else{
                    holder1.dateFromText.setText("");
                }
            }
            // isChecked() is the all-day flag, and setting it hides both time fields and the clock
            // icon. When the event is not all-day, a read-only row hides the all-day button, while
            // an editable row leaves its visibility unchanged.
            holder1.allDayButton.setSelected(placeItem.isChecked());
            if (placeItem.isChecked()){
                holder1.timeFromText.setVisibility(View.GONE);
                holder1.timeToText.setVisibility(View.GONE);
                holder1.timeIcon.setVisibility(View.GONE);
                holder1.allDayButton.setVisibility(View.VISIBLE);
            }else{
                holder1.timeIcon.setVisibility(View.VISIBLE);
                holder1.timeToText.setVisibility(View.VISIBLE);
                holder1.timeFromText.setVisibility(View.VISIBLE);
                if(!editable){
                    holder1.allDayButton.setVisibility(View.GONE);
                }
            }

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // viewType comes from getItemViewType(). Both 2 and -1 reach the last branch and get an
        // image holder.
        if (viewType == 1) {
            return new VideoViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.video_attachment, parent, false));
        } else if (viewType == 3) {
            return new LinkViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.search_item_with_image, parent, false));
        }else if (viewType == 4){
            return new EventViewHolder(LayoutInflater.from(context).inflate(R.layout.schedule_attachment_layout, parent, false), context);
        }
        else {
            return new ImageViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.attachment_image_view, parent, false));
        }
    }

    /**
     * Video row. onBindViewHolder fills videoUri and uriReady through setVideoUri(). The tap
     * handlers use them to load the shared player and hand this row's views to videoHost when the
     * row takes the player over.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        Uri videoUri;
        boolean uriReady;
        PlayerView playerView;
        VisibilityView visibilityView;
        ImageView thumbnail;
        FrameLayout thumbContainer;

        public VideoViewHolder(View itemView) {
            super(itemView);
            // layoutMode 3 fixes the row height to the companity_video_view_height dimension.
            if (layoutMode == 3) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        KeyboardUtil.getDimenPixels(itemView.getContext(), R.dimen.companity_video_view_height)));
            }
            playerView = itemView.findViewById(R.id.videoAttachment);
            visibilityView = itemView.findViewById(R.id.visibilityView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            thumbContainer = itemView.findViewById(R.id.thumbContainer);
            // The play control sits inside playerView, so the player view is already showing when
            // it is tapped. This path points the player at the row's surface view instead of
            // calling setPlayer().
            playerView.findViewById(R.id.exo_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    // When the host is already on this URI in this row's player view, the media
                    // source is not reloaded, so playback resumes where it left off.
                    if (!Objects.equals(videoUri, getAdapter().videoHost.getUri()) || videoHost.getPlayerView() != playerView) {
                        // Pauses the player and detaches the previous owner. Its player view loses
                        // the player and is hidden, its thumbnail is shown again, and its
                        // visibility view stops reporting.
                        player.setPlayWhenReady(false);
                        player.getPlaybackState();
                        if (videoHost.getPlayerView() != null) {
                            videoHost.getPlayerView().setPlayer(null);
                            videoHost.getVisibilityView().setPlayingListener(null);
                            videoHost.getThumbnailView().setVisibility(View.VISIBLE);
                            videoHost.getPlayerView().setVisibility(View.GONE);
                        }
                        player.setVideoSurfaceView((SurfaceView) playerView.getVideoSurfaceView());
                        videoHost.attachPlayer(videoUri, playerView, visibilityView, thumbContainer);
                        // isEnabled() of the current item chooses the local or HTTP data source.
                        // prepare(source, true, true) resets both position and state, so a newly
                        // taken video starts from the beginning.
                        MediaSource source = createMediaSource(videoUri, getAdapter().items.get(getAdapterPosition()).isEnabled());
                        player.prepare(source, true, true);
                    }
                    // Set on every play, including when the player was not reloaded. When the
                    // row's visibility view calls onPlaybackChanged(), the player is paused.
                    visibilityView.setPlayingListener(new VisibilityView.PlayingListener() {
                        @Override
                        public void onPlaybackChanged() {
                            player.setPlayWhenReady(false);
                            player.getPlaybackState();
                        }
                    });
                    player.setPlayWhenReady(true);
                    player.getPlaybackState();
                }
            });
            playerView.findViewById(R.id.exo_pause).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dropping the visibility listener first means the row stops pausing the
                    // player on its own once the user has paused.
                    visibilityView.setPlayingListener(null);
                    player.setPlayWhenReady(false);
                    player.getPlaybackState();
                }
            });
            playerView.findViewById(R.id.exo_fullscreen).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    // The cache lookup only checks that this item has a bound URI. The dialog
                    // reuses the shared player in whatever state it is in and prepares no source
                    // of its own.
                    Uri uri = uriCache.get(items.get(getAdapterPosition()).getUrl());
                    if (uri != null) {
                        Dialog dialog = new Dialog(playerView.getContext(), R.style.FullDialogTheme);
                        // A second PlayerView in the dialog takes the shared player. This local
                        // name shadows the row's field, hence the VideoViewHolder.this.playerView
                        // references.
                        PlayerView playerView = new PlayerView(VideoViewHolder.this.playerView.getContext());
                        playerView.setBackgroundColor(Color.BLACK);
                        playerView.setPlayer(player);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        playerView.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        // The dialog's own fullscreen button closes it. cancel() leads to the
                        // dismiss listener, as a back press or a tap outside does.
                        playerView.findViewById(R.id.exo_fullscreen).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                        dialog.setContentView(playerView);
                        dialog.show();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // On dismiss, the row's surface view and PlayerView get the player
                                // back, so output appears in the row again.
                                player.setVideoSurfaceView((SurfaceView) VideoViewHolder.this.playerView.getVideoSurfaceView());
                                VideoViewHolder.this.playerView.setPlayer(getAdapter().player);
                            }
                        });
                    } else {
                        Toast.makeText(VideoViewHolder.this.playerView.getContext(), R.string.video_not_ready, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    // A tap elsewhere on the row plays the video only once a URI is bound; before
                    // that, a toast is shown.
                    if (uriReady) {
                        if (!Objects.equals(videoUri, getAdapter().videoHost.getUri()) || videoHost.getPlayerView() != playerView) {
                            player.setPlayWhenReady(false);
                            player.getPlaybackState();
                            if (videoHost.getPlayerView() != null) {
                                videoHost.getPlayerView().setPlayer(null);
                                videoHost.getVisibilityView().setPlayingListener(null);
                                videoHost.getThumbnailView().setVisibility(View.VISIBLE);
                                videoHost.getPlayerView().setVisibility(View.GONE);
                            }
                            // Unlike the play control, this path calls setPlayer() on the row's
                            // view and then swaps the thumbnail for the player view below.
                            playerView.setPlayer(getAdapter().player);
                            videoHost.attachPlayer(videoUri, playerView, visibilityView, thumbContainer);
                            MediaSource source = createMediaSource(videoUri, getAdapter().items.get(getAdapterPosition()).isEnabled());
                            player.prepare(source, true, true);
                        }
                        visibilityView.setPlayingListener(new VisibilityView.PlayingListener() {
                            @Override
                            public void onPlaybackChanged() {
                                player.setPlayWhenReady(false);
                                player.getPlaybackState();
                            }
                        });
                        thumbContainer.setVisibility(View.GONE);
                        playerView.setVisibility(View.VISIBLE);
                        player.setPlayWhenReady(true);
                        player.getPlaybackState();
                    } else {
                        Toast.makeText(playerView.getContext(), R.string.video_not_ready, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The delete button is shown only for an editable adapter and calls the listener
            // directly.
            if (editable){
                itemView.findViewById(R.id.delete_attachment).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.delete_attachment).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        // The listener is told about the removal first, using the same position
                        // that is passed to notifyItemRemoved() next.
                        listener.onRemoveClick(getAdapterPosition());
                        getAdapter().notifyItemRemoved(getAdapterPosition());
                    }
                });
            }
        }

        // local files use the default data source, remote videos the HTTP one
        private MediaSource createMediaSource(Uri uri, boolean isLocal) {
            Context context = thumbContainer.getContext();
            return new ProgressiveMediaSource.Factory(
                    isLocal ? new DefaultDataSourceFactory(context, "a") : new DefaultHttpDataSource.Factory().setUserAgent("ua"),
                    new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));
        }

        /**
         * Marks the row as playable, which is what the row-click handler checks through uriReady.
         */
        public void setVideoUri(Uri videoUri) {
            this.videoUri = videoUri;
            uriReady = true;
        }

        /**
         * Lets the anonymous handlers reach the outer adapter's player, items, videoHost and
         * notifyItemRemoved().
         */
        final AttachmentAdapter getAdapter() {
            return AttachmentAdapter.this;
        }

    }

    /**
     * Row for images and static maps, and for any subtitle that getItemViewType() does not
     * recognise.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.attachmentContent);
            // layoutMode 3 fixes the row height to feed_item_image_height. layoutMode 2 scales the
            // image with FIT_CENTER, and other modes crop it.
            if (layoutMode == 3) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        KeyboardUtil.getDimenPixels(itemView.getContext(), R.dimen.feed_item_image_height)));
            }
            imageView.setScaleType(layoutMode == 2 ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    int position = getAdapterPosition();
                    // Map rows open MapViewActivity at the stored coordinates. Other rows open the
                    // full image in a zoomable full-screen dialog.
                    boolean isMap = items.get(position).getSubtitle().equals("map");

                    if (isMap) {
                        GeoItem item = new GeoItem();
                        PlaceItem placeItem = items.get(position);
                        item.setLatitude(placeItem.getLatitude());
                        item.setLongitude(placeItem.getLongitude());
                        item.setDetail(placeItem.getPhone());
                        item.setLabel(placeItem.getPhone());
                        // A rank of 0 is replaced by 15 before the GeoItem is passed on.
                        if(item.getRank()==0){
                            item.setRank(15);
                        }
                        Intent i = new Intent(imageView.getContext(), MapViewActivity.class);
                        // The GeoItem travels as the LocationInfo extra, with IsSearchDragDisabled
                        // set to true.
                        i.putExtra("IsSearchDragDisabled", true);
                        i.putExtra("LocationInfo", item);
                        imageView.getContext().startActivity(i);
                    } else {
                        final Dialog dialog = new Dialog(imageView.getContext(), R.style.FullDialogTheme);
                        final FrameLayout layout = new FrameLayout(imageView.getContext());
                        PhotoView photoView = new PhotoView(imageView.getContext());
                        photoView.setLayoutParams(new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        // The spinner sits centred over the PhotoView in the FrameLayout until the
                        // load ends, whether it succeeds or fails.
                        final ProgressBar progressBar = new ProgressBar(imageView.getContext());
                        progressBar.setLayoutParams(new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                Gravity.CENTER));
                        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        photoView.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        // The full image is loaded from getUrl() with the same source-data disk
                        // caching as the row, so data already fetched for the row can be reused.
                        ImageLoader.with(imageView.getContext())
                                .load(items.get(position).getUrl())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        progressBar.setVisibility(View.GONE);
                                        // Returning false lets Glide go on and set the drawable
                                        // into the PhotoView.
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // A failed load hides the spinner, shows a toast and
                                        // closes the dialog.
                                        progressBar.setVisibility(View.GONE);
                                        Toast.makeText(itemView.getContext(), R.string.image_not_loaded, Toast.LENGTH_SHORT).show();
                                        dialog.cancel();
                                        return false;
                                    }
                                })
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .into(photoView);
                        layout.addView(photoView);
                        layout.addView(progressBar);
                        dialog.setContentView(layout);
                        dialog.show();
                    }
                }
            });
            // The delete button is visible and wired only when editable, and explicitly hidden
            // otherwise.
            if (editable){
                itemView.findViewById(R.id.delete_attachment).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.delete_attachment).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        listener.onRemoveClick(getAdapterPosition());
                        getAdapter().notifyItemRemoved(getAdapterPosition());
                    }
                });
            }else {
                itemView.findViewById(R.id.delete_attachment).setVisibility(View.GONE);
            }
        }

        final AttachmentAdapter getAdapter() {
            return AttachmentAdapter.this;
        }
    }

    /**
     * Link preview row. It is bound from the item's getCountry(), getCity(), getZipCode() and
     * getRegion() values.
     */
    public class LinkViewHolder extends RecyclerView.ViewHolder{
        ImageView thumbImage;
        TextView titleText,urlText,snippetText;
        public LinkViewHolder(@NonNull View itemView) {
            super(itemView);
            // In layoutMode 2 the row fills its parent; in other modes its height is
            // feed_item_image_height.
            itemView.setLayoutParams(layoutMode != 2 ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    KeyboardUtil.getDimenPixels(itemView.getContext(), R.dimen.feed_item_image_height)) :
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            thumbImage=itemView.findViewById(R.id.thumbImg);
            titleText=itemView.findViewById(R.id.title);
            urlText=itemView.findViewById(R.id.url);
            snippetText=itemView.findViewById(R.id.snippet);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   String url = urlText.getText().toString();
                   String err = "";
                    if(Patterns.WEB_URL.matcher(url).matches()){
                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;
                        try {
                            new CustomTabsIntent.Builder().build().launchUrl(itemView.getContext(), Uri.parse(url));
                        } catch (Exception e) {
                            if (e instanceof ActivityNotFoundException) {
                                Intent browserIntent = new Intent(
                                        Intent.ACTION_VIEW);
                                browserIntent
                                        .setData(Uri
                                                .parse("market://details?id=com.android.chrome"));
                                browserIntent
                                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                itemView.getContext().startActivity(browserIntent);
                                err = "Browser not found, please install chrome";
                            } else {
                                err = "unable to open the link";
                            }
                            Toast.makeText(itemView.getContext(), err, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // Unlike the image and video rows, this delete button depends on a listener having
            // been set before the row was created, not on editable.
            if (listener != null){
                ImageView imageView = itemView.findViewById(R.id.delete_attachment);
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        listener.onRemoveClick(getAdapterPosition());
                        getAdapter().notifyItemRemoved(getAdapterPosition());
                    }
                });

            }
        }
        final AttachmentAdapter getAdapter() {
            return AttachmentAdapter.this;
        }
    }

    /**
     * Event row. Its title, dates, times, place and all-day state are bound from a PlaceItem. The
     * constructor wires edit controls for editable adapters and a calendar-insert prompt for
     * read-only ones.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder{
        EditText titleEdit;
        TextWatcher textWatcher;
        TextView dateFromText, timeFromText, placeText, timeToText, dateToText;
        ImageView timeIcon, clearButton;
        Button allDayButton;
        public EventViewHolder(@NonNull View itemView, Context context) {
            super(itemView);
            // Only in read-only adapters: touches on the row go to the RecyclerView's parent,
            // whose result tells the system whether the touch was consumed.
            if (recyclerView!=null){
                itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override public boolean onTouch(View v, MotionEvent event) {
                        return ((ViewGroup)  recyclerView.getParent()).onTouchEvent(event);
                    }
                });
            }
            titleEdit = itemView.findViewById(R.id.event_title_txt);
            dateFromText = itemView.findViewById(R.id.event_date_from_txt);
            dateToText = itemView.findViewById(R.id.event_date_to_txt);
            timeFromText = itemView.findViewById(R.id.event_time_from_txt);
            timeToText = itemView.findViewById(R.id.event_time_to_txt);
            placeText = itemView.findViewById(R.id.event_place_txt);
            allDayButton = itemView.findViewById(R.id.btn_all_day);
            timeIcon = itemView.findViewById(R.id.event_time_icn);
            clearButton = itemView.findViewById(R.id.clear_title);
            // Read-only rows also lose click, touch focus and key input further down.
            titleEdit.setEnabled(editable);
            // The title-watcher, date and time handlers exist only with a listener; without one,
            // those fields do nothing when tapped.
            if (listener != null) {
                titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        int position = getAdapterPosition();
                        if (hasFocus){
                            // Gaining focus makes this row the only one whose edits are stored.
                            focusedPosition = position;
                            titleEdit.addTextChangedListener(textWatcher);
                        }else {
                            // Losing focus unhooks the watcher and hides the soft keyboard.
                            titleEdit.removeTextChangedListener(textWatcher);
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                });
                // Created after the focus listener is set but before any focus can arrive, so the
                // focus handler never adds a null watcher.
                textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        int position = getAdapterPosition();
                        // Only the focused row writes. A recycled row that gets another position's
                        // text, as during setText() in onBindViewHolder, removes the watcher
                        // instead, so binding never copies text into the wrong item.
                        if (focusedPosition == position){
                            items.get(position).setNote(s.toString());
                        }else {
                            titleEdit.removeTextChangedListener(textWatcher);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                // Attached right away so the first edit after focus is caught. onTextChanged
                // unhooks it for any row that is not the focused one.
                titleEdit.addTextChangedListener(textWatcher);
                dateFromText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        // 3 tells the listener the start date was tapped.
                        listener.onDateClick(3, getAdapterPosition());
                    }
                });
                dateToText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        // 4 tells the listener the end date was tapped.
                        listener.onDateClick(4, getAdapterPosition());
                    }
                });
                timeFromText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        // 1 tells the listener the start time was tapped.
                        listener.onTimeClick(1, getAdapterPosition());
                    }
                });
                timeToText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        // 2 tells the listener the end time was tapped.
                        listener.onTimeClick(2, getAdapterPosition());
                    }
                });
            }
            // Editable rows get a remove button and an all-day toggle. Read-only rows get a button
            // that offers to add the event to the calendar.
            if (editable){
                clearButton.setImageResource(R.drawable.icon_calendar_close);
                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        listener.onRemoveClick(getAdapterPosition());
                        getAdapter().notifyItemRemoved(getAdapterPosition());
                    }
                });
                allDayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        // The toggle writes the new flag into the item at once. It then enables,
                        // shows or hides both time fields and the clock icon to match, and colours
                        // the button as selected or unselected.
                        allDayButton.setSelected(!allDayButton.isSelected());
                        items.get(getAdapterPosition()).setChecked(allDayButton.isSelected());
                        timeFromText.setEnabled(!allDayButton.isSelected());
                        timeToText.setEnabled(!allDayButton.isSelected());
                        if(allDayButton.isSelected()){
                            timeIcon.setVisibility(View.GONE);
                            timeToText.setVisibility(View.GONE);
                            timeFromText.setVisibility(View.GONE);
                            allDayButton.setTextColor(ContextCompat.getColor(context, R.color.vote_limit_selected));
                        }else {
                            timeIcon.setVisibility(View.VISIBLE);
                            timeToText.setVisibility(View.VISIBLE);
                            timeFromText.setVisibility(View.VISIBLE);
                            allDayButton.setTextColor(ContextCompat.getColor(context, R.color.vote_limit_unselected));
                        }
                    }
                });

            }else {
                // Makes the title read-only: no clicks, no touch focus, no cursor movement and no
                // typing.
                titleEdit.setClickable(false);
                titleEdit.setFocusableInTouchMode(false);
                titleEdit.setMovementMethod (null);
                titleEdit.setKeyListener(null);
                allDayButton.setClickable(false);
                placeText.setHint("");
                // In read-only mode the same button turns from a remove control into the
                // calendar-insert prompt.
                clearButton.setImageResource(R.drawable.icon_calendar_down);
                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MessageBoxListener listener = new MessageBoxListener() {
                            @Override
                            public void onButtonClick(int buttonType) {
                                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                                    return;
                                // Button type 1 is the confirming choice. The event is inserted
                                // with the start and end as shown in the row, the all-day flag and
                                // getPhone() as the location.
                                if (buttonType == 1) {
                                    PlaceItem placeItem = items.get(getAdapterPosition());
                                    Intent intent = new Intent(Intent.ACTION_INSERT);
                                    intent.setData(CalendarContract.Events.CONTENT_URI);
                                    intent.putExtra(CalendarContract.Events.TITLE, placeItem.getNote());
                                    // Each end of the event uses its full timestamp when set, or
                                    // otherwise the stored date combined with the millisecond time
                                    // of day shown in the row; see eventMillis().
                                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventMillis(placeItem.getStartTime(), placeItem.getCreatedTime(), placeItem.getRank()));
                                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eventMillis(placeItem.getEndTime(), placeItem.getUpdatedTime(), placeItem.getScore()));
                                    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, placeItem.isChecked());
                                    intent.putExtra(CalendarContract.Events.EVENT_LOCATION, placeItem.getPhone());
                                    context.startActivity(intent);
                                }
                            }
                        };
                        MessageBox messageBox = new MessageBox(context);
                        messageBox.setMessage(context.getString(R.string.create_event_promt));
                        messageBox.setListener(listener);
                        messageBox.setType("MsgBoxTypeConfirmCancel");
                        messageBox.setCancelable(false);
                        messageBox.show(context);
                    }
                });
            }
            // The place text is wired in both modes, and it alone falls back to opening the map
            // when there is no listener.
            placeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    int position = getAdapterPosition();
                    if (listener != null){
                        listener.onLocationClick(position);
                    }else{
                        PlaceItem placeItem = items.get(position);
                        // A value of exactly 0 in either coordinate counts as no location, so
                        // nothing opens.
                        if (placeItem.getLatitude() != 0 && placeItem.getLongitude() != 0){
                            GeoItem geoItem = new GeoItem();
                            geoItem.setLatitude(placeItem.getLatitude());
                            geoItem.setLongitude(placeItem.getLongitude());
                            geoItem.setDetail(placeItem.getPhone());
                            geoItem.setLabel(placeItem.getPhone());
                            // Same default rank of 15 as the map image rows.
                            if (geoItem.getRank()==0){
                                geoItem.setRank(15);
                            }
                            Intent intent = new Intent(placeText.getContext(), MapViewActivity.class);
                            intent.putExtra("IsSearchDragDisabled", true);
                            intent.putExtra("LocationInfo", geoItem);
                            placeText.getContext().startActivity(intent);
                        }
                    }
                }
            });
        }
        final AttachmentAdapter getAdapter() {
            return AttachmentAdapter.this;
        }
    }

    /**
     * Builds an event instant. A non-zero time is returned unchanged. Otherwise the calendar
     * starts at date in the device time zone; when timeOfDay is given, its hour and minute replace
     * date's, and seconds and milliseconds are zeroed. For example, a timeOfDay of 34,200,000
     * gives 09:30:00.000 on that day. A null timeOfDay returns date as it is, and a date of 0
     * starts from epoch millisecond 0.
     */
    private static long eventMillis(long time, long date, Integer timeOfDay) {
        if (time != 0) {
            return time;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        if (timeOfDay != null) {
            calendar.set(Calendar.HOUR_OF_DAY, (timeOfDay/(1000*60*60))%24);
            calendar.set(Calendar.MINUTE, (timeOfDay/(1000*60))%60);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        return calendar.getTimeInMillis();
    }

}
