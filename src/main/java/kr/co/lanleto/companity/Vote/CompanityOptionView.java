/*
 * A FrameLayout for one vote option. It inflates companity_option_view, holds the option's text
 * and limit fields and four attachment indicator buttons, and stores attachment data set by its
 * owner: image URI, video URL, location and a linked SearchResult. Tapping an indicator opens a
 * full-screen preview in a single Dialog, which is reused by swapping its content view. Close,
 * text tap or focus, back key and attachment delete are reported to an OptionActionListener with
 * this view's id. That listener must be given through setClickEvents, which is also what wires the
 * indicator clicks.
 */
package kr.co.lanleto.companity.Vote;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import app.image.GeoItem;
import app.image.ImageLoader;

import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import kr.co.lanleto.companity.photoview.PhotoView;
import kr.co.lanleto.everwork.R;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import util.KeyboardUtil;
import config.PaperConstants;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import search.SearchResult;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

public class CompanityOptionView extends FrameLayout {

    /**
     * Only stored and read back through setText and getText. It is not synced with optionEditText.
     */
    private String text;

    private Long dateData;

    private GeoItem locationInfo;
    private String attachedImageUri;
    private boolean localImage;
    private String attachedVideoUrl;
    private boolean localVideo;
    private SearchResult attachedUrlSearchItem;


    /**
     * Stays null in the layout editor, because initViews looks it up only outside edit mode.
     */
    private EditText optionEditText;
    ImageButton imgAttachmentIndicator;
    ImageButton vdoAttachmentIndicator;
    ImageButton mapAttachmentIndicator;
    ImageButton linkAttachmentIndicator;
    private EditText limitEditText;
    /**
     * dispatchKeyEventPreIme and the delete buttons call this without a null check, so it must be
     * set before those can fire.
     */
    private OptionActionListener clickEvents;

    /**
     * One full-screen dialog shared by every preview. Each show method replaces its content view.
     */
    private Dialog previewDialog;


    public CompanityOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CompanityOptionView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Called from setClickEvents. The close button gets a listener only when clickEvents is
     * non-null. The text field reports both clicks and focus gain, so the owner hears about either
     * kind of activation.
     */
    void bindListeners(){
        ImageButton optClose = (ImageButton) findViewById(R.id.opt_close);
        if (clickEvents != null) {
            optClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view id tells the owner which option was closed.
                    clickEvents.onOptionCloseClicked(getId());
                }
            });
        }

        EditText quetionText = (EditText) findViewById(R.id.option_txt);
        quetionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickEvents != null) {
                    clickEvents.onOptionTextClicked(getId());
                }
            }
        });

        quetionText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (clickEvents != null && hasFocus) {
                    clickEvents.onOptionTextClicked(getId());
                }
            }
        });

        imgAttachmentIndicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePreview(false);
            }
        });

        vdoAttachmentIndicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoPreview();
            }
        });

        linkAttachmentIndicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLinkPreview();
            }
        });

        mapAttachmentIndicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapPreview();

            }
        });
    }

    /**
     * Inflates the layout into this view so that findViewById works on this. It also builds the
     * shared preview dialog once, with no title, cancelled by a touch outside.
     */
    void initViews(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.companity_option_view, this, true);

        previewDialog = new Dialog(getContext(), R.style.FullDialogTheme);
        previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        previewDialog.setCanceledOnTouchOutside(true);

        if (!this.isInEditMode()){
            optionEditText = (EditText) findViewById(R.id.option_txt);
        }

        imgAttachmentIndicator = (ImageButton) findViewById(R.id.opt_img_attach);
        vdoAttachmentIndicator = (ImageButton) findViewById(R.id.opt_vdo_attach);
        mapAttachmentIndicator = (ImageButton) findViewById(R.id.opt_place_attach);
        linkAttachmentIndicator = (ImageButton) findViewById(R.id.opt_weburl_attach);

        limitEditText = (EditText) findViewById(R.id.opt_limit_number);
    }


    /**
     * Runs before the IME sees the key, so back is caught even while the keyboard is up. On back
     * key-up it clears focus and tells the owner, then still passes the event on to the default
     * handling.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            optionEditText.clearFocus();
            clickEvents.onBackPressed();
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public void setItemTypeText(boolean textItem){
    }

    public boolean isLocalImage() {
        return localImage;
    }

    public boolean isLocalVideo() {
        return localVideo;
    }

    /**
     * With isMap true, the URL is a static map built from locationInfo, which must be set first.
     * With isMap false, attachedImageUri is used. The delete button reports "map" or "image" to
     * match.
     */
    public void showImagePreview(boolean isMap) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.image_preview_remove, null);
        String imageUrl = null;
        PhotoView imageview = (PhotoView) view.findViewById(R.id.photo_view);
        if(isMap){
            // If either coordinate is exactly 0, imageUrl stays null.
            if(locationInfo.getLatitude() != 0 && locationInfo.getLongitude() != 0) {
                imageUrl = KeyboardUtil.getStaticMapUrl(
                        locationInfo.getLatitude(), locationInfo.getLongitude(), PaperConstants.STATIC_MAP_KEY, locationInfo.getLabel(), 0, 0);
            }
        }else{
            imageUrl = attachedImageUri;
        }
        final View progressBar = view.findViewById(R.id.progress_bar);
        previewDialog.setCancelable(true);
        previewDialog.setContentView(view);
        // The dialog is shown before the load starts, so its progress bar is visible while the
        // image loads.
        previewDialog.show();
        ImageLoader.with(getContext()).load(imageUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource aDataSource, boolean isFirstResource) {
                // The progress bar is hidden on success and on failure. Returning false lets Glide
                // carry on with its own handling of the target.
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure the user sees a toast and the preview closes itself.
                Toast.makeText(getContext(), R.string.image_not_loaded, Toast.LENGTH_SHORT).show();
                previewDialog.cancel();
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).diskCacheStrategy(DiskCacheStrategy.DATA).into(imageview);

        view.findViewById(R.id.close_fragment).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               previewDialog.dismiss();
            }
        });

        view.findViewById(R.id.toolbar_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The owner is expected to remove the attachment. This view's fields are left as
                // they are.
                clickEvents.onAttachmentDelete(getId(), isMap? "map" : "image");
                previewDialog.dismiss();
            }
        });
    }

    public String getAttachedImageUri() {
        return attachedImageUri;
    }

    public SearchResult getAttachedUrlSearchItem() {
        return attachedUrlSearchItem;
    }

    public String getAttachedVideoUrl() {
        return attachedVideoUrl;
    }

    public OptionActionListener getClickEvents() {
        return clickEvents;
    }

    public Long getDateData() {
        return dateData;
    }

    public ImageButton getImgAttachmentIndicator() {
        return imgAttachmentIndicator;
    }

    public EditText getLimitTxt() {
        return limitEditText;
    }

    public ImageButton getLinkAttachmentIndicator() {
        return linkAttachmentIndicator;
    }

    public GeoItem getLocationInfo() {
        return locationInfo;
    }

    public ImageButton getMapAttachmentIndicator() {
        return mapAttachmentIndicator;
    }

    public EditText getOptionTxt() {
        return optionEditText;
    }

    public String getText() {
        return text;
    }

    public ImageButton getVdoAttachmentIndicator() {
        return vdoAttachmentIndicator;
    }

    /**
     * Loads the linked result's URL in a WebView inside the shared dialog, so
     * attachedUrlSearchItem must be set first. The WebView's progress view is hidden once the page
     * finishes loading.
     */
    public void showLinkPreview(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.link_preview_layout, null);
        WebView linkWebView=(WebView)view.findViewById(R.id.web_link_view);
        linkWebView.loadUrl(attachedUrlSearchItem.getLink());

        previewDialog.setCancelable(true);
        previewDialog.setContentView(view);
        previewDialog.show();

        view.findViewById(R.id.close_fragment).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                previewDialog.dismiss();
            }
        });

        linkWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView webView, String url){
                view.findViewById(R.id.web_progress).setVisibility(GONE);
            }
        });

        view.findViewById(R.id.toolbar_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports "link" as the attachment type to delete.
                clickEvents.onAttachmentDelete(getId(), "link");
                previewDialog.dismiss();

            }
        });
    }

    /**
     * The map preview is the image preview built from locationInfo.
     */
    public void showMapPreview(){
        showImagePreview(true);
    }

    /**
     * Builds a player for attachedVideoUrl and starts it with setPlayWhenReady(true). Pause, close
     * and dismiss each call setPlayWhenReady(false) and then getPlaybackState() on this same player.
     */
    public void showVideoPreview(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.video_preview_remove, null);
        PlayerView videoView = (PlayerView)view.findViewById(R.id.video_view);

        // A new player is built for each preview. It is released only by the dismiss listener
        // below.
        final SimpleExoPlayer player = new SimpleExoPlayer.Builder(getContext()).build();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), "a");
        ProgressiveMediaSource.Factory mediaSourceFactory =
                new ProgressiveMediaSource.Factory(dataSourceFactory);

        final ProgressiveMediaSource mediaSource  = mediaSourceFactory.createMediaSource(
                MediaItem.fromUri(Uri.parse(attachedVideoUrl)));

        // Prepares with position and state reset, then starts playback as soon as the player is
        // ready.
        player.prepare(mediaSource, true, true);
        player.setPlayWhenReady(true);
        player.getPlaybackState();


        videoView.setPlayer(player);
        // Gives the controller a translucent background and hides the fullscreen button inside the
        // dialog.
        videoView.findViewById(R.id.exo_player_controller).setBackgroundColor(getContext().getResources().getColor(R.color.translcent));
        videoView.findViewById(R.id.exo_fullscreen).setVisibility(View.GONE);

        videoView.findViewById(R.id.exo_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.setPlayWhenReady(false);
                player.getPlaybackState();
            }
        });


        view.findViewById(R.id.close_fragment).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pauses before dismissing. The dismiss listener then releases the player.
                player.setPlayWhenReady(false);
                player.getPlaybackState();
                previewDialog.dismiss();
            }
        });

        view.findViewById(R.id.toolbar_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports "video" as the attachment type. Dismissing also fires the listener
                // below, which releases the player.
                clickEvents.onAttachmentDelete(getId(), "video");
                previewDialog.dismiss();
            }
        });

        // This listener releases this player and then removes itself from the shared dialog, so
        // later image or link previews do not run it.
        previewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                player.setPlayWhenReady(false);
                player.getPlaybackState();
                player.release();
                previewDialog.setOnDismissListener(null);
            }
        });



        // The content is set and shown only after the dismiss listener is in place, so any
        // dismissal releases this player.
        previewDialog.setContentView(view);
        previewDialog.show();
    }

    public void setAttachedImageUri(String attachedImageUri) {
        this.attachedImageUri = attachedImageUri;
    }

    public void setAttachedUrlSearchItem(SearchResult attachedUrlSearchItem) {
        this.attachedUrlSearchItem = attachedUrlSearchItem;
    }

    public void setAttachedVideoUrl(String attachedVideoUrl) {
        this.attachedVideoUrl = attachedVideoUrl;
    }

    /**
     * Binding happens here, so the close button's listener is attached only if a non-null listener
     * is passed.
     */
    public void setClickEvents(OptionActionListener clickEvents) {
        this.clickEvents = clickEvents;
        bindListeners();
    }

    public void setDateData(Long dateData) {
        this.dateData = dateData;
    }

    public void setLocalImage(boolean localImage) {
        this.localImage = localImage;
    }

    public void setLocalVideo(boolean localVideo) {
        this.localVideo = localVideo;
    }

    /**
     * showMapPreview reads this, so it must be set before the map indicator is tapped.
     */
    public void setLocationInfo(GeoItem locationInfo) {
        this.locationInfo = locationInfo;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * fromId and id are this view's getId(). The type values sent by this class are "image",
     * "map", "video" and "link".
     */
    interface OptionActionListener{
        void onAttachmentDelete(int fromId, String type);
        void onOptionCloseClicked(int id);
        void onBackPressed();
        void onOptionTextClicked(int id);
    }


}
