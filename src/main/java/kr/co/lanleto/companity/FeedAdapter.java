/*
 * Feeds a RecyclerView of posts (papers) laid out as headerCount leading header rows, one row per
 * entry of the parallel paperIds and papers lists, an optional loading row, and an optional blank
 * footer of adjustable height. getItemViewType works out each row's kind from that layout,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder fills post rows and applies
 * the expanded or collapsed ConstraintSet chosen by the adapter-wide textExpanded flag. Taps on a
 * row send server requests through RequestSender, write the results back into the shared papers
 * list, and report changes either as "paper.broadcast" LocalBroadcastManager intents or through
 * FeedActionListener. A single SimpleExoPlayer and the playerState record are shared by every
 * attachment and vote adapter; releasePlayer stops playback and destroyPlayer also frees the
 * player. The clickLocked flag is shared by all rows and is cleared one second after it is set, so
 * a second tap within that second is ignored.
 */
package kr.co.lanleto.companity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.transition.TransitionManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.transition.TransitionManager;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

import app.base.BaseActivity;
import app.config.SessionInfo;
import config.PaperConstants;
import dialog.MessageBox;
import dialog.MessageBoxListener;
import app.image.DotIndicatorView;
import app.image.ImageLoader;
import app.image.SpaceItemDecoration;
import app.image.NoticeSeenFragment;
import app.image.PaperListener;
import app.image.PaperParser;
import app.image.VoteListFragment;
import app.login.RequestSender;
import app.model.SearchResult;
import app.model.SelectOption;
import app.model2.DataSet;
import util.KeyboardUtil;
import kr.co.lanleto.companity.Vote.VoteCreateFragment;
import kr.co.lanleto.companity.Vote.VoteRecyclerView;
import kr.co.lanleto.companity.controls.LoadingView;
import kr.co.lanleto.everwork.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * The adapter keeps the caller's papers and paperIds list objects rather than copies, so any
 * change the caller makes to them is seen here. Both lists must stay the same length and order,
 * and the adapter must be notified after the caller edits them.
 */
class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.BaseViewHolder> {
    /**
     * VIEW_TYPE_INFO and VIEW_TYPE_HEADER are 0 and 1, so getItemViewType can return a header
     * row's position as its type. This works because headerCount is either 0 or 2.
     */
    private static final int VIEW_TYPE_INFO = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_GALLERY = 2;
    private static final int VIEW_TYPE_TEXT = 3;
    private static final int VIEW_TYPE_VOTE = 4;
    private static final int VIEW_TYPE_LOADING = 5;
    private static final int VIEW_TYPE_BLANK = 6;
    /**
     * Only feed type 0 gets the two header rows, the reaction, reaction-count and option controls,
     * and their listeners. Any other value hides those controls in the expanded layout.
     */
    private static final int FEED_TYPE_PAPER = 0;
    private LocalBroadcastManager broadcastManager;
    /**
     * A single player built in the constructor and handed to every AttachmentAdapter and
     * VoteAdapter the holders create, so all rows share one playback. playerState records which
     * views it was last attached to.
     */
    private SimpleExoPlayer playerManager;
    /**
     * Set once in the constructor: 2 for FEED_TYPE_PAPER, otherwise 0. Every post row index is
     * shifted by it, so row p reads papers and paperIds at p - headerCount.
     */
    private int headerCount;
    /**
     * When true, one loading row is appended after the last post, just before the blank footer if
     * that is present. It does not change the leading header rows, which depend only on
     * headerCount.
     */
    private boolean hasHeader;
    /**
     * When true, the very last row is a blank view whose height onBindViewHolder sets from
     * footerHeight.
     */
    private boolean hasLoadingFooter;
    /**
     * Height in pixels given to the blank footer row; setLoadingFooter keeps it and rebinds the
     * footer when it changes.
     */
    private int footerHeight;
    private PaperListener paperListener;
    private ArrayList<SearchResult> papers;
    /**
     * Parallel to papers: index i in both describes the same post. Handlers that hold only an id
     * look up the papers entry with paperIds.indexOf(id).
     */
    private ArrayList<String> paperIds;
    private FeedActionListener listener;
    private int screenWidth;
    private Context context;
    /**
     * Read once from a dimension resource and used as the square override size for every profile
     * image this adapter loads.
     */
    private int thumbnailSize; //Profile picture size
    /**
     * Static, so each new adapter overwrites the value for every instance. It is compared with
     * score-map keys and post captions to find the current user's reaction and the posts they own.
     */
    private static String userId;
    /**
     * Layout mode for all post rows. onBindViewHolder switches any holder whose own expanded flag
     * differs and sets its text limit to 6 lines when expanded or 2 when collapsed.
     */
    boolean textExpanded = true;
    /**
     * Entries are added each time a qualifying row is bound, with no check for ids already
     * present. The adapter never removes entries, and getUnreadIds returns this same list object.
     */
    private ArrayList<String> unreadIds = new ArrayList<>();
    /**
     * Tap guard shared by all holders. It is set when a reaction picker, the reaction list or a
     * post opens, and a runnable posted one second later clears it.
     */
    boolean clickLocked;
    int feedType;

    /**
     * Stores the caller's lists and settings, builds the shared player and gets the
     * LocalBroadcastManager. headerCount is fixed here from feedType and nothing else in this
     * class changes it.
     */
    public FeedAdapter(Context context, FeedActionListener listener, PaperListener paperListener, ArrayList<SearchResult> papers, ArrayList<String> paperIds, String userId, int feedType, int screenWidth, SparseArray mVoteMap, LinearLayoutManager manager){
        this.screenWidth = screenWidth;
        // getDimension returns pixels as a float; the cast drops the fraction.
        this.thumbnailSize = (int) context.getResources().getDimension(R.dimen.feed_item_dp_size);
        this.listener = listener;
        this.papers = papers;
        this.paperIds = paperIds;
        this.paperListener = paperListener;
        FeedAdapter.userId = userId;
        this.context = context;
        this.feedType = feedType;
        // For example, feedType 0 gives two header rows (the photo carousel at row 0 and the info
        // layout at row 1), so the first post is at row 2.
        this.headerCount = (feedType == FEED_TYPE_PAPER) ? 2 : 0;
        // The player holds platform resources until destroyPlayer calls release on it.
        playerManager = new SimpleExoPlayer.Builder(context).build();
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Sends an in-process broadcast with action "paper.broadcast" carrying the event code and the
     * post. Callers here send 102 after a delete, 104 after a pin or unpin, and 105 after a hide
     * or unhide. Only receivers registered with the same LocalBroadcastManager for that action get
     * it.
     */
    private void broadcastPaperEvent(int event, SearchResult detail) {
        Intent intent = new Intent("paper.broadcast");
        intent.putExtra(PaperConstants.EXTRA_ACTION, event);
        intent.putExtra(PaperConstants.EXTRA_PAPER, detail);
        broadcastManager.sendBroadcast(intent);
    }

    public int getHeaderCount() {
        return this.headerCount;
    }
    public boolean getHasHeader(){
        return this.hasHeader;
    }
    public int getFooterHeight(){ return footerHeight; }
    /**
     * Returns the live list rather than a copy, so callers see entries added by later binds.
     */
    public ArrayList<String> getUnreadIds(){ return unreadIds; }
    public boolean getHasLoadingFooter() {
        return hasLoadingFooter;
    }

    /**
     * For post rows the order of steps matters. The holder's layout mode is switched first, so the
     * ConstraintSet edits made later go into the set for the current mode, and applyTo at the end
     * applies them. A null papers entry means the post is not loaded yet and leaves the row mostly
     * blank.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int index) {
        // Headers and the loading row carry no per-paper data. The loading row sits just before
        // the footer, so its position is getItemCount() - 1 minus one more when the footer is present. For
        // example, with a count of 14 and a footer, the loading row is at 12 and the footer at 13.
        if (index < headerCount
                || (hasHeader && index == getItemCount() - 1 - (hasLoadingFooter ? 1 : 0))) {
            return;
        } else if (hasLoadingFooter && index == getItemCount() - 1) {
            // The existing params object is changed in place. The RecyclerView lays the row out
            // after binding, so the new footer height takes effect then.
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = footerHeight;
        } else {
            // Every row that is not a header, the loading row or the footer has type 2, 3 or 4,
            // and onCreateViewHolder builds a FeedItemHolder for each of those, so this cast
            // holds.
            final FeedItemHolder itemHolder = (FeedItemHolder) holder;
            // XOR is true only when the holder's mode and the adapter's differ. A recycled holder
            // therefore changes layout only when needed. For example, a holder with expanded true
            // bound while textExpanded is false switches to the collapsed set with two lines.
            if (itemHolder.expanded ^ textExpanded) {
                itemHolder.setExpanded(textExpanded);
                if (textExpanded) {
                    itemHolder.textContent.setMaxLines(6);
                } else {
                    itemHolder.textContent.setMaxLines(2);
                }
            }
            int feedItemViewType = getItemViewType(index);
            if (feedItemViewType == VIEW_TYPE_TEXT || feedItemViewType == VIEW_TYPE_GALLERY || feedItemViewType == VIEW_TYPE_VOTE) {
                // For example, with two header rows, row 5 reads papers and paperIds at index 3.
                String paperId = paperIds.get(index- headerCount);
                final SearchResult paperDetail = papers.get(index - headerCount);
                //Collect ids of papers from other users that count as unread
                if(paperDetail!=null){
                    // A post is counted as unread when getModifiedTime() is less than
                    // getTimestamp() and its author id, getSubcategory(), is not the signed-in
                    // SessionInfo.empSeq.
                    if (paperDetail.getModifiedTime() < paperDetail.getTimestamp() && !((String.valueOf(SessionInfo.empSeq)).equals(paperDetail.getSubcategory()))) {
                        unreadIds.add(paperDetail.getId());
                    }
                    //The paper has feedback from the user, get reaction type
                    itemHolder.selectedReaction = 0;
                    int reactImageResId = R.drawable.icon_feedback_good; //Default
                    // Scores map a user id to a reaction number starting at 1, which is used as a
                    // 1-based index into the five reaction drawables. A stored value of 3 selects
                    // react_celebrate_btn.
                    if (paperDetail.getScores() != null && paperDetail.getScores().containsKey(userId)) {
                        itemHolder.selectedReaction = paperDetail.getScores().get(userId);
                        reactImageResId = itemHolder.reactionDrawables[itemHolder.selectedReaction - 1]; //Get selected reaction drawable
                    }
                    // Draw "good" icon for when no reaction has been chosen, and draw the appropriate reaction image for when the user has selected one
                    Drawable reactionDrawable = ContextCompat.getDrawable(itemHolder.reactCount.getContext(), reactImageResId);
                    itemHolder.reactionIcon.setImageDrawable(reactionDrawable);
                    // The count shows getRating(), which the reaction flows set to the server's
                    // total.
                    itemHolder.reactCount.setText(String.valueOf(paperDetail.getRating()));
                    String paperDescription = paperDetail.getDescription();
                    int indicatorLength = 0;
                    // The vote indicator prefix is added only in collapsed mode, where
                    // collapsedSet hides the vote container. indicatorLength records how many
                    // leading characters get the accent color.
                    if (!textExpanded && feedItemViewType == VIEW_TYPE_VOTE) {
                        final String voteIndicator = context.getString(R.string.vote_indicator);
                        indicatorLength = voteIndicator.length();
                        paperDescription = voteIndicator + paperDescription;
                    }
                    // Color parts as hashtags should be
                    Matcher matcher = PaperConstants.HASHTAG_PATTERN.matcher(paperDescription);
                    Spannable textSpan = new SpannableString(paperDescription);
                    //Color the vote indicator
                    if (indicatorLength != 0) {
                        textSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.org_main_color)), 0, indicatorLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Each match gets its own ClickableSpan. Its onClick reads its bounds back
                    // with getSpanStart(this) and getSpanEnd(this) from the text as it is shown.
                    while (matcher.find()) {
                        final int startIndex = matcher.start(), endIndex = matcher.end();
                        textSpan.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {//When hashtags are clicked
                                // The row's context may be a ContextThemeWrapper around the
                                // activity. In that case it is unwrapped one level before the cast
                                // to BaseActivity, which must succeed for the fragment transaction
                                // below.
                                FragmentActivity activity = (BaseActivity)(holder.itemView.getContext() instanceof Activity ? holder.itemView.getContext() : ((ContextThemeWrapper)holder.itemView.getContext()).getBaseContext());
                                Spanned sp = ((Spanned)itemHolder.textContent.getText());
                                // The span's bounds are read back at click time rather than from
                                // the captured startIndex and endIndex. The substring is taken
                                // from the shown text, whose offsets include any vote indicator
                                // prefix.
                                String searchterm = sp.toString().substring(sp.getSpanStart(this), sp.getSpanEnd(this));
                                Fragment fragment = new HashSearchFragment();
                                Bundle bundle = new Bundle();
                                // Add search term to bundle for next fragment
                                bundle.putString("searchterm", searchterm);
                                //Add userID to bundle
                                bundle.putString("userId", userId);
                                fragment.setArguments(bundle);
                                // replace swaps whatever fragment is in the addcreate container
                                // for the hashtag search. The bundle carries the tapped text
                                // exactly as matched, together with the static userId.
                                activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.activity_slide_up, R.animator.exit_from_bottom, R.animator.exit_from_bottom, R.animator.enter_from_bottom).replace(R.id.addcreate, fragment).commit();
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Draws the hashtag in the paint's link color without the default
                                // underline. URL spans keep ClickableSpan's default look.
                                ds.setColor(ds.linkColor);
                                ds.setUnderlineText(false);
                            }
                        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // URL spans use the platform's Patterns.WEB_URL, so bare host names without a
                    // scheme also become links.
                    Matcher urlMatcher = Patterns.WEB_URL.matcher(paperDescription);
                    while (urlMatcher.find()) {
                        final int startIndex = urlMatcher.start(), endIndex = urlMatcher.end();
                        textSpan.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) { //When links are clicked
                                Spanned sp = ((Spanned)itemHolder.textContent.getText());
                                String link = sp.toString().substring(sp.getSpanStart(this), sp.getSpanEnd(this));
                                String errorMessage = "unable to open the link";
                                if (Patterns.WEB_URL.matcher(link).matches()) {
                                    if (!link.startsWith("http://") && !link.startsWith("https://")) {
                                        link = "http://" + link;
                                    }
                                    try {
                                        // launchUrl starts an ACTION_VIEW activity. It throws
                                        // ActivityNotFoundException when no installed app can
                                        // handle the link.
                                        new CustomTabsIntent.Builder().build().launchUrl(view.getContext(),  Uri.parse(link));
                                    } catch (Exception e) {
                                        // When no app can show the link, this opens the app-store
                                        // page for a browser and switches the toast text. For any
                                        // other exception, only the default error toast is shown.
                                        if (e instanceof ActivityNotFoundException){
                                            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.android.chrome"));
                                            // NEW_TASK allows the launch from a non-activity
                                            // context, and NO_HISTORY keeps the store page off the
                                            // back stack once the user leaves it.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK|Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                            view.getContext().startActivity(intent);
                                            errorMessage = "Browser not found, please install chrome";
                                        }
                                        Toast.makeText(view.getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    itemHolder.textContent.setSpannable(textSpan);
                    //Subtext shows the date, marked as modified when it differs from the original one
                    if(paperDetail.getToken().equals(paperDetail.getPayload())){
                        itemHolder.subText.setText(paperDetail.getToken());
                    }
                    else if (("1").equals(paperDetail.getHint())){
                        // The format puts the token before the suffix with a single space between
                        // them.
                        itemHolder.subText.setText(String.format("%s " +context.getString(R.string.schedule_modified), paperDetail.getToken()));
                    }
                    else if(("2").equals(paperDetail.getHint())){
                        itemHolder.subText.setText(String.format("%s " +context.getString(R.string.deadline_modified), paperDetail.getToken()));
                    }
                    else{
                        itemHolder.subText.setText(String.format("%s " +context.getString(R.string.modified), paperDetail.getToken()));
                    }
                    //Set pin icon to PinBtn_enabled if pinned, else Pin_disabled.
                    itemHolder.expandedSet.setVisibility(R.id.pinBtn, paperDetail.isActive() || headerCount == 0 ? View.GONE : View.VISIBLE);
                    // The pin icon follows isArchived, while the pin button's presence in the
                    // expanded layout follows isActive; feeds without headers never show it.
                    itemHolder.pinButton.setBackgroundResource(paperDetail.isArchived() ? R.drawable.companity_newsfeed_pin_on : R.drawable.companity_newsfeed_pin_off);
                    // The holder's attachment adapter is reused across recycled rows, so setItems
                    // followed by notifyDataSetChanged replaces the previous post's attachments.
                    if (feedItemViewType == VIEW_TYPE_GALLERY) {
                        //Update the gallery items
                        itemHolder.attachmentAdapter.setItems(paperDetail.getItems());
                        itemHolder.attachmentAdapter.notifyDataSetChanged();
                    } else if (feedItemViewType == VIEW_TYPE_VOTE) {
                        //Set vote properties up
                        TextView anonText =  itemHolder.voteContainer.findViewById(R.id.anonymous_vote);
                        // getTotal() acts as the vote's view mode. 0 hides the label, and 1, 2 and
                        // 3 choose the anonymous, hidden-status and hidden-result texts. Any other
                        // nonzero value leaves the label visible with whatever text it had before.
                        anonText .setVisibility(paperDetail.getTotal() == 0 ? View.GONE : View.VISIBLE);
                        switch (paperDetail.getTotal()) {
                            case 1: anonText.setText(R.string.anonymous_vote);
                                break;
                            case 2: anonText.setText(R.string.hide_vote_status);
                                break;
                            case 3: anonText.setText(R.string.hide_vote_result);
                        }
                        if (paperDetail.isVisible()) {
                            itemHolder.voteContainer.findViewById(R.id.multiple_selection_vote).setVisibility(View.VISIBLE);
                        } else {
                            itemHolder.voteContainer.findViewById(R.id.multiple_selection_vote).setVisibility(View.GONE);
                        }
                        // getTitle() holds the vote deadline text. When it is non-null, the
                        // deadline icon and text are shown, reading closed_date or deadline
                        // according to voteAdapter.isClosed(), which is read after setClosed has
                        // been called for this post.
                        itemHolder.voteAdapter.setClosed(paperDetail.getTitle(), paperDetail.isLoaded());
                        itemHolder.voteAdapter.setOpinionAllowed(paperDetail.isSelected());
                        if (paperDetail.getTitle() != null) {
                            itemHolder.voteContainer.findViewById(R.id.vote_icon_deadline).setVisibility(View.VISIBLE);
                            itemHolder.voteContainer.findViewById(R.id.vote_closing_txt).setVisibility(View.VISIBLE);
                            TextView deadline = itemHolder.voteContainer.findViewById(R.id.vote_closing_txt);
                            deadline .setText(context.getResources().getString(itemHolder.voteAdapter.isClosed() ? R.string.closed_date :
                                    R.string.deadline, paperDetail.getTitle()));
                        } else {
                            itemHolder.voteContainer.findViewById(R.id.vote_icon_deadline).setVisibility(View.GONE);
                            itemHolder.voteContainer.findViewById(R.id.vote_closing_txt).setVisibility(View.GONE);
                        }
                        // The vote adapter is reused across rows, so every property is reset for
                        // this post before replaceVoteMap and notifyDataSetChanged redraw it. The
                        // option ids are listed in the sections map's iteration order.
                        itemHolder.voteAdapter.setImageWidth(screenWidth);
                        itemHolder.voteAdapter.setPollIndex(paperDetail.getCount());
                        itemHolder.voteAdapter.setViewMode(paperDetail.getTotal());
                        itemHolder.voteAdapter.setNoticeId(paperId);
                        itemHolder.voteAdapter.setCurrentUser(paperDetail.getCaption());
                        ArrayList<String> optionIds = new ArrayList<>(paperDetail.getSections().keySet());
                        itemHolder.voteAdapter.setOptionIds(optionIds);
                        itemHolder.voteAdapter.setOptionDetails(null);
                        itemHolder.voteAdapter.setUseRelativeBars(paperDetail.isValid());
                        itemHolder.voteAdapter.replaceVoteMap(paperDetail.getSections());
                        itemHolder.voteAdapter.notifyDataSetChanged();
                        }
                    //Display own username as "me"
                    if((String.valueOf(SessionInfo.empSeq)).equals(paperDetail.getSubcategory())){
                        itemHolder.userName.setText(R.string.me);
                    }
                    else {
                        itemHolder.userName.setText(paperDetail.getCategory());
                    }
                    //Valid posts are addressed to everyone.
                    if(paperDetail.isValid()) {
                        itemHolder.toName.setText(context.getString(R.string.all));
                    }
                    //Dirty posts have multiple recipients.
                    else if (paperDetail.isDirty()) {
                        itemHolder.toName.setText(String.format(context.getString(R.string.and_others), paperDetail.getText()));
                    }
                    //If no recipients specified, or recipient id is empty, display "me"
                    else if(paperDetail.getText()==null || paperDetail.getText().isEmpty()) {
                        itemHolder.toName.setText(R.string.me);
                    }
                    else{
                        itemHolder.toName.setText(paperDetail.getText());
                    }
                    //Display user pic
                    ImageLoader.with(itemHolder.userPhoto.getContext()).load(PaperParser.getThumbnailUrl(paperDetail.getSubcategory())).fitCenter().override(thumbnailSize, thumbnailSize).error(R.drawable.user).diskCacheStrategy(DiskCacheStrategy.DATA).into(itemHolder.userPhoto);
                    // Visibility edits go into the set for the current mode, and applyTo runs last
                    // so all of them land together. The reaction count is INVISIBLE rather than
                    // GONE at zero, so it keeps its space. The collapsed set never shows it,
                    // because applyLayout sets it to GONE there.
                    if (textExpanded) {
                        //Set reaction count, notice and pin button visibilities
                        itemHolder.expandedSet.setVisibility(R.id.reactTextCount, (paperDetail.getRating() > 0) ? View.VISIBLE : View.INVISIBLE);
                        itemHolder.expandedSet.setVisibility(R.id.officialNotice, paperDetail.isValid() ? View.VISIBLE : View.INVISIBLE);
                        itemHolder.expandedSet.setVisibility(R.id.pinBtn, paperDetail.isActive() || headerCount == 0 ? View.GONE : View.VISIBLE);
                        itemHolder.expandedSet.applyTo(itemHolder.root);
                    } else {
                        itemHolder.collapsedSet.setVisibility(R.id.officialNotice, paperDetail.isValid() ? View.VISIBLE : View.INVISIBLE);
                        itemHolder.collapsedSet.setVisibility(R.id.pinBtn, paperDetail.isActive() || headerCount == 0 ? View.GONE : View.VISIBLE);
                        itemHolder.collapsedSet.applyTo(itemHolder.root);
                    }
                } else {//Papers that aren't loaded yet are shown empty
                    itemHolder.textContent.setText("");
                    itemHolder.subText.setText("");
                    itemHolder.pinButton.setBackgroundResource(R.drawable.companity_pin);
                    itemHolder.userName.setText("");
                    itemHolder.userPhoto.setImageResource(R.drawable.user);
                }
                // findViewById returns null when the inflated layout has no pgmSeqIcn view, so the
                // icon is touched only when present.
                if(itemHolder.sequenceIcon!=null) {
                    //Hide sequence icon
                    itemHolder.sequenceIcon.setVisibility(View.GONE);
                }
            }
            // The name follows the pattern "<list index>_item", for example "2_item" for row 4
            // with two headers. The row click listener sets the same name before opening a post.
            // This line is also reached for the blank footer.
            ViewCompat.setTransitionName(holder.itemView, (index- headerCount)+"_item");
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view types created here must match the values returned by getItemViewType(). VIEW_TYPE_TEXT and
        // any unlisted type fall through to the text layout.
        if (viewType == VIEW_TYPE_INFO) {
            // The carousel is built in code, and its constructor sends the company-photo request.
            // Each time this holder is created, the photos are fetched again.
            PhotoHeaderView ph = new PhotoHeaderView(parent.getContext());
            return new InfoViewHolder(ph);
        } else if (viewType == VIEW_TYPE_HEADER) {
            // attachToRoot is false because the RecyclerView attaches the row itself. parent is
            // still passed so the layout's root parameters are read.
            View infoHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.companity_info, parent, false);
            return new InfoViewHolder(infoHeader);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(loadingView, false);
        } else if (viewType == VIEW_TYPE_BLANK) {
            View blankView = new View(parent.getContext());
            blankView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The blank footer reuses LoadingViewHolder with isBlank set, so no progress bar is
            // looked up in the bare View. Its height is set later from footerHeight in onBindViewHolder().
            return new LoadingViewHolder(blankView, true);
        } else if (viewType == VIEW_TYPE_VOTE) {
            // Vote rows use their own layout, gallery rows use the basic item layout, and text
            // rows (and any other type) use the text layout. All three use the same background and
            // FeedItemHolder.
            ConstraintLayout itemHolder = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.companity_feed_vote_item, parent, false);
            itemHolder.setBackground(context.getResources().getDrawable(R.drawable.mainfeed_item_selector));
            return new FeedItemHolder(itemHolder, viewType);
        } else if (viewType == VIEW_TYPE_GALLERY) {
            ConstraintLayout itemHolder = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.companity_feed_basic_item, parent, false);
            itemHolder.setBackground(context.getResources().getDrawable(R.drawable.mainfeed_item_selector));
            return new FeedItemHolder(itemHolder, viewType);
        }
        ConstraintLayout itemHolder = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.companity_feed_text_item, parent, false);
        itemHolder.setBackground(context.getResources().getDrawable(R.drawable.mainfeed_item_selector));
        return new FeedItemHolder(itemHolder, viewType);
    }

    /**
     * Acts only on the carousel header; any other view is ignored. The height is truncated to
     * whole pixels. When the list has a visible item, the first attached child is also relaid out
     * so the resize shows at once; with no visible items, getChildAt(0) would be null, so that
     * step is skipped.
     */
    public void adjustPhotoHeight(float height, View infoHeader) {
        if (infoHeader instanceof PhotoHeaderView) {
            PhotoHeaderView layout = (PhotoHeaderView)infoHeader;
            layout.photoList.getLayoutParams().height = (int)height;
            layout.photoList.requestLayout();
            //Make sure adjustments occur immediately
            LinearLayoutManager manager = (LinearLayoutManager) layout.photoList.getLayoutManager();
            if(manager.findFirstVisibleItemPosition()>=0)
                manager.getChildAt(0).requestLayout();
        }

    }

    /**
     * Only stores the flag. Rows change layout when onBindViewHolder next runs for them, so the
     * caller has to trigger a rebind to see the change.
     */
    public void setTextExpanded(boolean expanded) {
        this.textExpanded = expanded;
    }

    //When footer is added or removed
    public void setLoadingFooter(boolean status, int footerHeight) {
        if (status != hasLoadingFooter) {
            int modifiedIndex = getItemCount();
            hasLoadingFooter = status;
            this.footerHeight = footerHeight;
            if (status) {
                notifyItemInserted(modifiedIndex);
            } else {
                notifyItemRemoved(modifiedIndex - 1);
            }
        } else if (status && footerHeight != this.footerHeight) {
            this.footerHeight = footerHeight;
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * Inserts or removes the loading row, which sits just before the footer. For example, 10 rows
     * including a footer insert the loading row at 9 and push the footer to 10; removing it from
     * those 11 rows removes position 11 - 1 - 1 = 9.
     */
    public void setHasHeader(boolean status) {
        if (status != hasHeader) {
            int modifiedIndex = getItemCount();
            hasHeader = status;
            if (status) {
                notifyItemInserted(modifiedIndex - ((hasLoadingFooter) ? 1 : 0));
            } else {
                notifyItemRemoved(modifiedIndex - 1 - ((hasLoadingFooter) ? 1 : 0));
            }
        }
    }

    /**
     * For example, 5 posts in a paper feed with both the loading row and the footer: 5 + 2 + 1 + 1
     * = 9. The post count comes from paperIds, so papers must be at least as long.
     */
    @Override
    public int getItemCount() {
        return paperIds.size() + headerCount + (hasHeader ? 1 : 0) + (hasLoadingFooter ? 1 : 0);
    }

    /**
     * Checks run from the ends inward: header positions, blank footer, loading row, then the
     * post's data. A post with a non-null getItems() is a gallery even when its page index marks a
     * vote. A null, unloaded post falls through to the text type.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < headerCount) {
            // A header row's type is its position, which matches VIEW_TYPE_INFO (0) and
            // VIEW_TYPE_HEADER (1) for the two paper-feed headers.
            return position;
        //Blank item if there is a footer present
        } else if (hasLoadingFooter && position == getItemCount() - 1) {
            return VIEW_TYPE_BLANK;
        //Loading item if there is a header present
        } else if (hasHeader && position == getItemCount() - 1 - ((hasLoadingFooter) ? 1 : 0)) {
            return VIEW_TYPE_LOADING;
        } else if (papers.get(position - headerCount) != null && papers.get(position - headerCount).getItems()!=null) {
            return VIEW_TYPE_GALLERY;
        } else if (papers.get(position - headerCount) != null && papers.get(position - headerCount).getPageIndex() == PaperConstants.TYPE_VOTE) {
            //If vote load vote item
            return VIEW_TYPE_VOTE;
        }
        //In all other cases, load text item
        return VIEW_TYPE_TEXT;
    }

    //Callbacks to the containing screen
    public interface FeedActionListener{
        void onPaperPinned(int newPos, int height, ConstraintLayout layout, ConstraintSet preset);
        void onReactionsRequested(String paperId);
    }

    //Adapter to show feed options in popup menu
    public class OptionAdapter extends BaseAdapter {
        ArrayList<int[]> options = new ArrayList<>();
        private boolean isVote;
        private boolean hidden, owner;
        //Each option is represented by a pair of its text resource id and the resource id for the icon
        public OptionAdapter(boolean isVote, boolean isOwner, boolean isActive) {
            // isActive() true is treated as hidden. Entry 0 then reads "unhide", and getView and
            // isEnabled disable every other entry.
            this.hidden = isActive;
            options.add(new int[]{(hidden? R.string.feed_option_unhide : R.string.feed_option_hide), R.drawable.icon_more_hide});
            options.add(new int[]{R.string.feed_option_copy, R.drawable.icon_more_copy});
            options.add(new int[]{R.string.feed_option_reply, R.drawable.icon_reply});
            options.add(new int[]{R.string.feed_paper_modify, R.drawable.icon_more_edit});
            options.add(new int[]{R.string.delete, R.drawable.icon_more_delete});
            this.isVote = isVote;
            this.owner = isOwner;
        }
        @Override
        public int getCount() {
            return options.size();
        }
        @Override
        public Object getItem(int i) {
            return options.get(i);
        }
        @Override
        public long getItemId(int i) {
            // The item id is the entry's icon resource id.
            return options.get(i)[1];
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are reused when the list passes one back. A new row is inflated without a
            // parent, so its root layout attributes are not applied.
            if(view==null)
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.companity_feed_option_item, null);
            // Rules by position: 0 hide or unhide is always enabled; 1 copy needs the post not
            // hidden; 2 reply needs it not hidden and not owned; 3 modify needs it not hidden,
            // owned and not a vote; 4 delete needs it not hidden and owned. isEnabled computes the
            // same table, so change both together.
            boolean enabled = true;
            switch(i){
                case 0: enabled = true;
                    break;
                case 1: enabled = !hidden;
                    break;
                case 2: enabled = !(hidden || owner);
                    break;
                case 3: enabled = !(hidden || !owner || isVote);
                    break;
                case 4: enabled = !(hidden || !owner);
                    break;
            }
            view.setEnabled(enabled);
            TextView optionText = view.findViewById(R.id.optionText);
            // Disabled entries are drawn at 40% opacity. Their icons keep full opacity.
            optionText.setAlpha(view.isEnabled() ? 1f : .4f);
            ImageView icon = view.findViewById(R.id.optionIcon);
            icon.setImageResource(options.get(i)[1]);
            optionText.setText(options.get(i)[0]);
            // A top border is drawn only above the first entry. The last entry's bottom border
            // uses the window border color, and the others use the item separator color.
            view.findViewById(R.id.borderTop).setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.borderBottom).setBackgroundResource(i == options.size() - 1 ?
                    R.color.option_window_border : R.color.option_item_border);
            return view;
        }

        @Override
        public boolean isEnabled(int i) {
            boolean enabled = false;
            switch(i) {
                case 0: enabled = true;
                    break;
                case 1: enabled = !hidden;
                    break;
                case 2: enabled =(!hidden && !owner);
                    break;
                case 3: enabled = (!hidden && owner && !isVote);
                    break;
                case 4: enabled = (!hidden && owner);
            }
            return enabled;
        }
    }

    //Header view showing the company photos
    public class PhotoHeaderView extends FrameLayout {

        /**
         * Filled from the server response and refilled by the photo editor callback. Its size
         * drives the dot count, the "+N" label and the thumbnail choice.
         */
        ArrayList<String> photoUrls = new ArrayList<>();
        private RecyclerView photoList;
        private PhotoGridAdapter photoAdapter;
        private DotIndicatorView dotIndicator;
        private Context context;
        private ImageView thumbnail;
        private FrameLayout thumbnailContainer;
        private TextView countText;
        /**
         * Shadows the adapter's thumbnailSize inside this header. It holds the pixel size of the
         * square neighbour thumbnail.
         */
        int thumbnailSize;

        public PhotoHeaderView(Context context) {
            super(context);
            this.setBackgroundResource(R.color.white);
            this.context = context;
            photoList = new RecyclerView(context);
            photoAdapter = new PhotoGridAdapter();
            // Runs when the photo request returns. It reads MediaURL from each row of the first
            // table, then sets the adapter and the dot count. With two or more photos, the
            // thumbnail shows photo 1 and the label reads "+(n-1)", so 4 photos give "+3";
            // otherwise both are cleared.
            RequestSender.ResultListener listener = new RequestSender.ResultListener() {

                @Override
                public void onResult(DataSet.Database result, String command, String input) {
                    for (DataSet.Row r : result.tables.get(0).rows) {
                        photoUrls.add(r.getValueByColumn("MediaURL"));
                    }
                    photoAdapter.setImagePaths(photoUrls);
                    photoList.setAdapter(photoAdapter);
                    dotIndicator.setDotAmount(photoUrls.size());
                    if (photoUrls.size() >= 2) {
                        countText.setText(String.format("+%s", String.valueOf(photoUrls.size() - 1)));
                        //Load next item as thumbnail
                        ImageLoader.with(context).load(KeyboardUtil.getImageUrl(PaperConstants.fileServiceUrl, photoUrls.get(1), "\\\\Companity\\\\"))
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE).into(thumbnail);
                    } else {
                        countText.setText("");
                        //Empty thumbnail if only one item
                        thumbnail.setImageResource(android.R.color.transparent);
                    }
                }
            };
            //Load photos from server
            ArrayList<String> photoUrl = new ArrayList<>();
            photoUrl.add(PaperConstants.companySeq);
            RequestSender sender = new RequestSender(context, listener, 0, null);
            sender.sendList("_SCAMobile_GetCompanyBackgroundImages", photoUrl, true);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            photoList.setLayoutManager(manager);
            // The snap helper makes each fling settle on a single photo, which the page index
            // calculation in the scroll listener relies on.
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(photoList);
            dotIndicator = new DotIndicatorView(context);
            this.photoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                boolean scrolling;
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState){
                    super.onScrollStateChanged(recyclerView, newState);
                    // State 0 is RecyclerView's idle state. The flag limits the dot-indicator
                    // updates in onScrolled() to active scrolls.
                    scrolling = (newState != 0);
                    // For end of scrolling
                    if (newState == 0 && photoUrls.size() > 1) {
                        int recyclerViewWidth = recyclerView.computeHorizontalScrollExtent(); //Calculate the item width
                        int selectedIndex = (recyclerViewWidth > 0) ? recyclerView.computeHorizontalScrollOffset() / recyclerViewWidth : 0; //Selected Item Index
                        if (selectedIndex >= photoUrls.size()) {
                            selectedIndex = photoUrls.size() - 1;
                        }
                        if (selectedIndex != -1) {
                            dotIndicator.setSelectedPosition(selectedIndex);
                            // The delayed transition on the thumbnail container animates the image
                            // change that follows.
                            TransitionManager.beginDelayedTransition(thumbnailContainer); //Make sure a cross-fade occurs
                            try {
                                //Ignore invalid load requests
                                ImageLoader.with(context).load(KeyboardUtil.getImageUrl(PaperConstants.fileServiceUrl, photoUrls.get((selectedIndex + 1 >= photoUrls.size() ? selectedIndex - 1 : selectedIndex + 1)), "\\\\Companity\\\\"))
                                .override(Integer.MIN_VALUE, Integer.MIN_VALUE).into(thumbnail);
                            } catch (IllegalArgumentException ignored) {

                            }
                        }
                    }
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // For during scrolling
                    super.onScrolled(recyclerView, dx, dy);
                    // During an active scroll, the whole-page index and the fraction past it drive
                    // the indicator. For example, offset 1620 with width 1080 gives position 1 and
                    // fraction 0.5. Exact page boundaries give fraction 0 and are skipped.
                    if (scrolling) {
                        float scrollProgress = recyclerView.computeHorizontalScrollOffset();
                        float recyclerViewWidth = recyclerView.computeHorizontalScrollExtent();
                        int position = (int) (scrollProgress / recyclerViewWidth);
                        float positionOffset = (scrollProgress % recyclerViewWidth) / recyclerViewWidth;
                        if (positionOffset > 0) {
                            dotIndicator.updateScroll(position, positionOffset);
                        }
                    }
                }
            });
            //Add photo list and dot indicator
            this.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.companity_photos)));
            addView(photoList, new LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.companity_photos), Gravity.BOTTOM));
            LayoutParams ip = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            ip.setMargins((int) getResources().getDimension(R.dimen.indicator_margin), 0, 0, (int) getResources().getDimension(R.dimen.indicator_margin));
            addView(dotIndicator, ip);
            thumbnailContainer = new FrameLayout(context);
            thumbnail = new ImageView(context);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Opens the photo editor over addcreate unless one is already there, so repeated taps
            // do not stack editors. The editor reports the new photo list through onPhotosChanged,
            // which repeats the label and thumbnail logic of the response handler.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The header's context must be a BaseActivity, or this cast throws.
                    FragmentActivity activity = (BaseActivity) context;
                    PhotoEditorFragment photoEditor = new PhotoEditorFragment();
                    PhotoEditorFragment.OnPhotosChangedListener listener = new PhotoEditorFragment.OnPhotosChangedListener() {
                        @Override
                        public void onPhotosChanged(ArrayList<String> paths) {
                            // The list is cleared and refilled in place, so photoAdapter, which
                            // was given this list, is refreshed by notifyDataSetChanged.
                            photoUrls.clear();
                            photoUrls.addAll(paths);
                            dotIndicator.setDotAmount(photoUrls.size());
                            photoAdapter.notifyDataSetChanged();
                            if (photoUrls.size() >= 2) {
                                countText.setText(String.format("+%s", String.valueOf(photoUrls.size() - 1)));
                                ImageLoader.with(context).load(KeyboardUtil.getImageUrl(PaperConstants.fileServiceUrl, photoUrls.get(1), "\\\\Companity\\\\"))
                                .override(Integer.MIN_VALUE, Integer.MIN_VALUE).into(thumbnail);
                            } else {
                                countText.setText("");
                                //Empty thumbnail if only one item
                                thumbnail.setImageResource(android.R.color.transparent);
                            }
                            dotIndicator.setDotAmount(photoUrls.size());
                        }
                    };
                    photoEditor.setListener(listener);
                    Bundle bundle = new Bundle();
                    //Add userID to bundle
                    bundle.putString("userId", userId);
                    photoEditor.setArguments(bundle);
                    if (!(activity.getSupportFragmentManager().findFragmentById(R.id.addcreate) instanceof PhotoEditorFragment)) {
                        activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_from_bottom, R.animator.push_to_bottom, R.animator.slide_from_bottom, R.animator.push_to_bottom).add(R.id.addcreate, photoEditor).commit();
                    }
                }
            });
            countText = new TextView(context);
            // toPixels returns pixels, so the text size is given in pixel units.
            countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toPixels(R.dimen.companity_photo_thumbnail_text));
            countText.setTextColor(Color.WHITE);
            countText.setGravity(Gravity.CENTER);
            thumbnailSize = toPixels(R.dimen.companity_photo_thumbnail_size);
            // The container is a square at the bottom-end corner. The count text is centered over
            // the thumbnail, which is drawn at 70% opacity on a gray background that shows while
            // it is empty.
            thumbnailContainer.setLayoutParams(new LayoutParams(thumbnailSize, thumbnailSize, Gravity.END | Gravity.BOTTOM));
            thumbnailContainer.addView(thumbnail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.START));
            thumbnailContainer.addView(countText, new LayoutParams(thumbnailSize, thumbnailSize, Gravity.CENTER));
            thumbnail.setAlpha(.7f);
            thumbnail.setBackgroundColor(Color.GRAY);
            // Added last, so it draws above the photo list and the dot indicator.
            addView(thumbnailContainer);
        }
        /**
         * Converts a dimension resource to whole pixels, dropping the fraction.
         */
        private int toPixels(int resId) {
            return (int) context.getResources().getDimension(resId);
        }

    }

    //ViewHolder for Expandable items
    public class FeedItemHolder extends BaseViewHolder {
        //Views that aren't used by a given item type stay null
        private ConstraintSet expandedSet = new ConstraintSet(), collapsedSet = new ConstraintSet(), pinnedSet = new ConstraintSet();
        /**
         * Starts true, matching textExpanded's default, so a new holder switches layout only once
         * the adapter is collapsed.
         */
        boolean expanded = true;
        /**
         * Index i is the drawable for reaction score i + 1. The order matches the picker buttons:
         * good, check, celebrate, sad, go.
         */
        int[] reactionDrawables = {R.drawable.react_good_btn, R.drawable.react_check_btn, R.drawable.react_celebrate_btn,
                R.drawable.react_sad_btn, R.drawable.react_go_btn};
        /**
         * 0 means the current user has no reaction on this post; otherwise it holds the score from
         * 1 to 5.
         */
        int selectedReaction = 0;
        ConstraintLayout root;
        ImageView reactionIcon;
        TextView userName;
        TextView toName;
        YlwEllipsizedTextView textContent;
        ImageView userPhoto;
        TextView subText;
        Button pinButton;
        TextView viewMore;
        View sequenceIcon;
        RecyclerView attachmentList;
        AttachmentAdapter attachmentAdapter;
        View voteContainer;
        private VoteRecyclerView voteList; //Items for voting feed
        private VoteAdapter voteAdapter;
        TextView reactCount;
        /**
         * Must run exactly once per holder, after inflation and before binding, because it clones
         * the sets from the layout's current constraints. listId is the attachment list's id; only
         * gallery rows give it a size in the collapsed set.
         */
        private void applyLayout(ConstraintLayout layout, Context c, int listId, int feedItemViewType) {
            expandedSet.clone(layout);
            collapsedSet.clone(layout);
            pinnedSet.clone(layout);

            //Preset regular paper_bundle layout which doesn't change
            //Reaction & option buttons are removed when displayed in the collapsing view.
            collapsedSet.constrainHeight(R.id.userDP, 0);
            collapsedSet.constrainWidth(R.id.userDP, 0);
            collapsedSet.clear(R.id.reactTextCount);
            collapsedSet.setVisibility(R.id.reactTextCount, View.GONE);
            collapsedSet.setVisibility(R.id.reactionImg, View.GONE);
            collapsedSet.setVisibility(R.id.optionBtn, View.GONE);
            int imagesize = (int) c.getResources().getDimension(R.dimen.feed_item_image_list_size);
            collapsedSet.clear(listId);
            collapsedSet.clear(R.id.userName, ConstraintSet.START);
            collapsedSet.clear(R.id.userName, ConstraintSet.LEFT);
            collapsedSet.clear(R.id.textContent, ConstraintSet.START);
            collapsedSet.clear(R.id.textContent, ConstraintSet.LEFT);
            int imageMargin=(int) c.getResources().getDimension(R.dimen.feed_item_image_list_margin);

            // The constructor later sets these same three views to GONE for non-paper feeds. That
            // runs after applyLayout, so GONE is what stays.
            if(feedType!=FEED_TYPE_PAPER){
                expandedSet.setVisibility(R.id.reactTextCount, View.INVISIBLE);
                expandedSet.setVisibility(R.id.reactionImg, View.INVISIBLE);
                expandedSet.setVisibility(R.id.optionBtn, View.INVISIBLE);
            }

            //Install Attachments assuming vote and text do not have an attachment list
            if(!(feedItemViewType==VIEW_TYPE_TEXT||feedItemViewType == VIEW_TYPE_VOTE)) {
                collapsedSet.constrainWidth(listId, imagesize);
                collapsedSet.constrainHeight(listId, imagesize);
                int paddingStart = (int)c.getResources().getDimension(R.dimen.feed_item_image_list_margin_left);
                //Size the basic feed item around the image
                collapsedSet.constrainMinHeight(R.id.basicFeedItem, imagesize + imageMargin*2);
                collapsedSet.connect(listId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, paddingStart); //Constraints to parent layout
                collapsedSet.connect(listId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, paddingStart);
                collapsedSet.connect(listId, ConstraintSet.BOTTOM, R.id.textContent, ConstraintSet.BOTTOM, 0); //Constraints to text layout
                collapsedSet.connect(R.id.textContent, ConstraintSet.END, listId, ConstraintSet.START, imageMargin); //Bind textview to other end of image
                collapsedSet.connect(R.id.textContent, ConstraintSet.RIGHT, listId, ConstraintSet.LEFT, imageMargin); //Constraints to text layout
            } else {
                collapsedSet.connect(R.id.userName, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, imageMargin); //Constraints to parent layout
                collapsedSet.connect(R.id.userName, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, imageMargin); //Constraints to parent layout
            }
            // Username top and bottom margins
            int imageTopmargin = (int) c.getResources().getDimension(R.dimen.feed_item_list_text_top_margin);
            collapsedSet.setMargin(R.id.userName, ConstraintSet.TOP, imageTopmargin);
            collapsedSet.setMargin(R.id.userName, ConstraintSet.BOTTOM, imageTopmargin);
            // Bind username margins
            collapsedSet.connect(R.id.userName, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, imageMargin); //Constraints to parent layout
            collapsedSet.connect(R.id.userName, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, imageMargin); //Constraints to parent layout
            // Bind textview below username
            collapsedSet.connect(R.id.textContent, ConstraintSet.START, R.id.userName, ConstraintSet.START, 0);
            collapsedSet.connect(R.id.textContent, ConstraintSet.LEFT, R.id.userName, ConstraintSet.LEFT, 0);

            // Text content margins
            collapsedSet.setMargin(R.id.textContent, ConstraintSet.TOP, (int)c.getResources().getDimension(R.dimen.feed_item_list_text_content_top_margin));
            collapsedSet.connect(R.id.textContent, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, (int)c.getResources().getDimension(R.dimen.feed_item_list_text_content_top_margin));
            //Set padding for the pin button
            collapsedSet.setMargin(R.id.pinBtn, ConstraintSet.TOP, (int)c.getResources().getDimension(R.dimen.feed_item_list_pin_margin_top));

            //Move items around in pinned mode
            //Do not show reaction/option buttons
            pinnedSet.setVisibility(R.id.reactTextCount,View.GONE);
            pinnedSet.setVisibility(R.id.reactionImg,View.GONE);
            pinnedSet.setVisibility(R.id.optionBtn,View.GONE);
            //Hide profile image and attachment list
            pinnedSet.constrainHeight(R.id.userDP, 0);
            pinnedSet.constrainWidth(R.id.userDP, 0);
            pinnedSet.constrainHeight(listId, 0);
            pinnedSet.constrainWidth(listId, 0);
            //Hide modified date
            pinnedSet.setVisibility(R.id.subText, View.GONE);
            //Clear horizontal anchors
            pinnedSet.clear(R.id.userName, ConstraintSet.START);
            pinnedSet.clear(R.id.userName, ConstraintSet.LEFT);
            pinnedSet.clear(listId, ConstraintSet.END);
            pinnedSet.clear(listId, ConstraintSet.RIGHT);
            int senderMargin = (int)c.getResources().getDimension(R.dimen.fixed_post_sender_margin_left);
            pinnedSet.connect(R.id.userName, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, senderMargin);
            pinnedSet.connect(R.id.userName, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, senderMargin);
            //Sender top margin

            pinnedSet.setMargin(R.id.userName, ConstraintSet.TOP, (int)c.getResources().getDimension(R.dimen.fixed_post_sender_margin_top));
            //Limit to box width
            pinnedSet.constrainMaxWidth( R.id.userName, (int) c.getResources().getDimension(R.dimen.fixed_box_from_max));

            //Limit length + pin margins
            int buttonMargin = (int) c.getResources().getDimension(R.dimen.fixed_post_separator_margin_lr);
            pinnedSet.setMargin(R.id.userName, ConstraintSet.END, buttonMargin);
            pinnedSet.setMargin(R.id.userName, ConstraintSet.RIGHT, buttonMargin);
            //Limit length
            pinnedSet.constrainMaxWidth( R.id.subText, (int) c.getResources().getDimension(R.dimen.fixed_box_from_max));

            //Apply Box height/width and pin margins
            int pinButtonSize = (int) c.getResources().getDimension(R.dimen.fixed_post_pin_icon_width);
            pinnedSet.constrainWidth(R.id.pinBtn, pinButtonSize);
            pinnedSet.constrainHeight(R.id.pinBtn, pinButtonSize);

            int pinMargins = (int) c.getResources().getDimension(R.dimen.fixed_post_pin_icon_margin);
            pinnedSet.setMargin(R.id.pinBtn, ConstraintSet.TOP, pinMargins);
            pinnedSet.setMargin(R.id.pinBtn, ConstraintSet.END, pinMargins);
            pinnedSet.setMargin(R.id.pinBtn, ConstraintSet.RIGHT, pinMargins);

            //Add margins around text content

            int textContentMargin = (int) c.getResources().getDimension(R.dimen.fixed_post_notice_margin);
            // The text is tied below the name and to the parent's bottom, with the same margin on
            // every side, so the box height follows the text.
            pinnedSet.connect(R.id.textContent,ConstraintSet.TOP,R.id.userName,ConstraintSet.BOTTOM,textContentMargin);
            pinnedSet.setMargin(R.id.textContent,ConstraintSet.RIGHT,textContentMargin);
            pinnedSet.setMargin(R.id.textContent,ConstraintSet.END,textContentMargin);
            pinnedSet.setMargin(R.id.textContent,ConstraintSet.LEFT,textContentMargin);
            pinnedSet.setMargin(R.id.textContent,ConstraintSet.START,textContentMargin);
            pinnedSet.connect(R.id.textContent,ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,textContentMargin);


            // View more bottom margin
            collapsedSet.clear(R.id.view_more, ConstraintSet.BOTTOM);
            collapsedSet.connect(R.id.view_more, ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,textContentMargin);
            //Fixed box width
            pinnedSet.constrainWidth(R.id.basicFeedItem,(int) c.getResources().getDimension(R.dimen.fixed_box_width));
        }

        /**
         * Opens VoteListFragment over addcreate with the notice id, a text item type, whether
         * opinions are enabled, and whether this is a schedule post. Nothing happens when a
         * VoteListFragment already occupies that container. The adapter's context must be a
         * BaseActivity.
         */
        private void openNoticeFragment(SearchResult notice) {
            // Opening the actual fragment. Binding a args bundle to give information to new fragment
            Bundle args = new Bundle();
            //Pass notice id
            args.putString("noticeId", notice.getId());
            //Pass opinion view value to the fragment
            args.putInt(PaperConstants.KEY_VOTE_TYPE, PaperConstants.ITEM_TYPE_TEXT);
            args.putBoolean("OpinionEnabled", notice.isSelected());
            args.putBoolean("isPaperSchedule", notice.getPageIndex() == PaperConstants.TYPE_SCHEDULE);
            if (!(((BaseActivity)FeedAdapter.this.context).getSupportFragmentManager().findFragmentById(R.id.addcreate) instanceof VoteListFragment)) {
                Fragment fragment = new VoteListFragment();
                fragment.setArguments(args);
                ((BaseActivity) FeedAdapter.this.context).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_from_bottom, R.animator.push_to_bottom, R.animator.slide_from_bottom, R.animator.push_to_bottom).add(R.id.addcreate, fragment).commit();
            }
        }

        /**
         * Reads the post at the holder's current adapter position, so callers first check for
         * NO_POSITION. Mode 0 is used for the user's own posts and 2 for others', and only mode 2
         * passes the caption as the sender.
         */
        private void openPaperFragment(int mode) {
            FragmentActivity activity = (BaseActivity) FeedAdapter.this.context;
            SearchResult paperBundle =  papers.get(getAdapterPosition()- headerCount);
            Fragment paper = new NoticeSeenFragment();
            Bundle bundle = new Bundle();
            bundle.putString("paper_bundle", paperBundle.getId());
            //Needed to switch between the two visual views
            bundle.putInt("seenMode", mode);
            //Passing paper_bundle title
            bundle.putString("paper_title", paperBundle.getDescription());
            // Opinions are enabled only when isSelected() is true and the post's author,
            // getSubcategory(), equals PaperConstants.empSeq.
            bundle.putBoolean("OpinionEnabled", paperBundle.isSelected() && paperBundle.getSubcategory().equals(PaperConstants.empSeq));
            if (mode == 2) {
                bundle.putString("sender", paperBundle.getCaption());
            }
            paper.setArguments(bundle);
            if (!(activity.getSupportFragmentManager().findFragmentById(R.id.addcreate) instanceof NoticeSeenFragment)) {
                activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.activity_slide_up, R.animator.exit_from_bottom, R.animator.exit_from_bottom, R.animator.enter_from_bottom).add(R.id.addcreate, paper).commit();
            }
        }

        //Picking the reaction icon on a post.

        private void showReactionPicker(final View view, final String paperId) {
            clickLocked = true;
            reactCount.postDelayed(new Runnable(){
                @Override
                public void run() {
                    clickLocked = false;
                }
            }, 1000);
            final Context context = view.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            //Popup attached to the root view, but anchored to the reaction count
            ConstraintLayout popupView = (ConstraintLayout) inflater.inflate(R.layout.companity_feedback_layout,
                    root, false);
            // Button order matches reaction scores: the button at index i stands for score i + 1.
            final ArrayList<Button> buttons = new ArrayList<>(5);

            //Add buttons as reference
            buttons.add((Button) popupView.findViewById(R.id.goodBtn));
            buttons.add((Button) popupView.findViewById(R.id.checkBtn));
            buttons.add((Button) popupView.findViewById(R.id.celebrateBtn));
            buttons.add((Button) popupView.findViewById(R.id.sadBtn));
            buttons.add((Button) popupView.findViewById(R.id.goBtn));

            // Per-reaction tallies, indexed by score minus one. They are filled from the server's
            // scores map and changed locally on each tap, so the button labels update before the
            // save response arrives.
            final int[] reactionCount = {0, 0, 0, 0, 0};
            final PopupWindow popupWindow = new PopupWindow(context);
            int padding = (int) context.getResources().getDimension(R.dimen.feedback_top_up_padding_top);
            popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));

            popupWindow.setContentView(popupView);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);
            // Anchor popup accordingly
            popupWindow.showAsDropDown(view, 0, -padding);
            // Tapping the user's current reaction deselects it and saves 0. Tapping a different
            // one moves the selection and the tally. With no earlier reaction, the tapped one is
            // selected and counted. For example, with an earlier score of 2, tapping index 0 gives
            // count[0]++ and count[1]--, and selectedReaction becomes 1.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Button clickedButton = (Button) v;
                    int index=buttons.indexOf(clickedButton);
                    final int inputScore = index + 1;
                    int reactionId=R.drawable.icon_feedback_good;
                    // The post is looked up by id when tapped, so a change in the row's position
                    // while the popup is open does not matter.
                    SearchResult selectedPaperBundle = papers.get(paperIds.indexOf(paperId));
                    // A post without scores gets an empty map, so the lookups below and the put or
                    // remove in the save handler find a map.
                    if(selectedPaperBundle.getScores() == null) {
                        //there is no score yet
                        selectedPaperBundle.setScores(new HashMap<String, Integer>());
                    }
                    if(selectedPaperBundle.getScores().containsKey(userId)) {
                        //user reacted, this could change the reaction
                        selectedReaction = papers
                                .get(paperIds.indexOf(paperId)).getScores().get(userId);
                        if(selectedReaction == (inputScore)) {
                            clickedButton.setSelected(false);
                            reactionCount[index]--;
                            clickedButton.setText(String.valueOf(reactionCount[index]));
                            selectedReaction = 0;
                        }
                        else{
                            clickedButton.setSelected(true);
                            Button prevButton = buttons.get(selectedReaction-1);
                            prevButton.setSelected(false);
                            reactionId = reactionDrawables[index];
                            reactionCount[index]++;
                            reactionCount[selectedReaction-1]--;
                            prevButton.setText(String.valueOf(reactionCount[selectedReaction-1]));
                            selectedReaction = inputScore;
                        }
                    }
                    else{
                        //user has not reacted yet
                        clickedButton.setSelected(true);
                        selectedReaction = inputScore;
                        reactionId = reactionDrawables[index];
                        reactionCount[index]++;
                    }
                    clickedButton.setText(String.valueOf(reactionCount[index]));
                    Drawable savedImage = ContextCompat.getDrawable(reactCount.getContext(), reactionId);
                    reactionIcon.setImageDrawable(savedImage);
                    //Send selected reactionId to server
                    final ArrayList<String> requires = new ArrayList<>();
                    requires.add(0,  PaperConstants.companySeq);
                    requires.add(1, PaperConstants.empSeq);
                    requires.add(2, paperId);
                    // Index 3 is the score to store: the tapped score when its button ends up
                    // selected, or 0 when it was deselected.
                    requires.add(3, (clickedButton.isSelected()) ? String.valueOf(inputScore) : String.valueOf(0));
                    RequestSender.ResultListener listener= new RequestSender.ResultListener() {
                        @Override
                        public void onResult(final DataSet.Database result, final String command, final String response ){
                            // The post is looked up again by id because the list may shift during
                            // the request. The first cell of the first row is the new total. A
                            // request that sent "0" removes the user's score and tag entries; any
                            // other stores the score.
                            int modifiedPos = paperIds.indexOf(paperId);
                            SearchResult selectedPaperBundle = papers.get(modifiedPos);//get the paper_bundle details
                            String count = result.tables.get(0).rows.get(0).getValue(0);
                            //Update the local scores and count when the server returned a count
                            if (count != null) {
                                if (requires.get(3).equals("0")) {
                                    selectedPaperBundle.getScores().remove(PaperConstants.empSeq);
                                    selectedPaperBundle
                                            .getTags().remove(PaperConstants.empSeq);
                                } else {
                                    selectedPaperBundle.getScores().put(PaperConstants.empSeq, inputScore);
                                }
                                selectedPaperBundle.setRating(Integer.parseInt(count));
                            }
                            papers.set(modifiedPos, selectedPaperBundle);
                            reactCount.setText(String.valueOf(selectedPaperBundle.getRating()));
                            // Only the expanded set shows the count, so the collapsed set is left
                            // alone. The popup closes only after the server answers.
                            if (expanded) {
                                expandedSet.setVisibility(R.id.reactTextCount, selectedPaperBundle.getRating() > 0 ? View.VISIBLE : View.INVISIBLE);
                                expandedSet.applyTo(root);
                            }
                            popupWindow.dismiss();
                        }
                    };
                    RequestSender sender = new RequestSender(context, listener, 0, null);
                    sender.sendList("_SCAMobile_SavePaperFeedback", requires, true);
                    //Animate the change
                    TransitionManager.beginDelayedTransition(root);
                }

                //loading information happens here, such as which button was selected previously.
            };

            // The feedback request takes the company sequence, the employee sequence and the post
            // id, in that order.
            ArrayList<String> requires = new ArrayList<>();
            requires.add (0,  PaperConstants.companySeq);
            requires.add(1, PaperConstants.empSeq);
            requires.add(2, paperId);
            RequestSender.ResultListener feedbackListener = new RequestSender.ResultListener() {
                @Override
                public void onResult(final DataSet.Database result, final String command, final String response ){
                    // The response is parsed into a new SearchResult, which replaces the list
                    // entry at the end of this handler. When it has scores, its rating is reset to
                    // the number of score entries; otherwise the parsed rating is kept.
                    SearchResult selectedPaperBundle = PaperParser.paperFromRecord(
                            result.tables.get(0).rows.get(0));
                    Drawable savedImage = ContextCompat.getDrawable(reactCount.getContext(), R.drawable.icon_feedback_good);
                    reactionIcon.setImageDrawable(savedImage);
                    if (selectedPaperBundle.getScores()!=null) {//if there are reactions
                        HashMap<String, Integer> scores = selectedPaperBundle.getScores();
                        selectedPaperBundle.setRating(scores.size());
                        if (scores.size() > 0) {
                            reactCount.setVisibility(View.VISIBLE);
                        } else {
                            reactCount.setText(String.valueOf(scores.size()));
                            reactCount.setVisibility(View.INVISIBLE);
                        }
                            //Count reactions per type and mark the user's own reaction
                        for (String username : scores.keySet()) {
                            if (username.equals(userId)) {//if user has already reacted
                                selectedReaction = scores.get(username);
                                buttons.get(selectedReaction - 1).setSelected(true);//show which reaction user made
                                Drawable savedImage2 = ContextCompat.getDrawable(
                                       reactCount.getContext(), reactionDrawables[
                                                        selectedReaction - 1]);
                                reactionIcon.setImageDrawable(savedImage2);
                            }
                            reactionCount[scores.get(username) - 1]++;
                        }
                        // Labels and listeners are attached only here, after the tallies exist, in
                        // both branches.
                        for (int i = 0; i < reactionCount.length; i++) {
                            buttons.get(i).setText(String.valueOf(reactionCount[i]));
                            buttons.get(i).setOnClickListener(listener);
                        }
                    } else {//no one has reacted yet
                        reactCount.setVisibility(View.INVISIBLE);
                        for (int i = 0; i < reactionCount.length; i++) {
                            buttons.get(i).setText(String.valueOf(reactionCount[i]));
                            buttons.get(i).setOnClickListener(listener);
                        }
                    }//loading information done.
                    // Written back by id so later binds and taps see this fresh copy of the post.
                    papers.set(paperIds.indexOf(paperId), selectedPaperBundle);
                }
            };
            RequestSender sender = new RequestSender(context, feedbackListener, 0, null);
            sender.sendList("_SCAMobile_GetPaperWithFeedback", requires, true);
        }

        /**
         * Each listener below reads getAdapterPosition() when clicked and returns on NO_POSITION.
         * RecyclerView reports that while a row is being removed or before it is laid out, so a
         * click during an update does nothing.
         */
        public FeedItemHolder(final ConstraintLayout itemLayout, int ViewType) {
            super(itemLayout);
            root = itemLayout;
            final Context context=itemLayout.getContext();
            reactionIcon = itemLayout.findViewById(R.id.reactionImg);
            userName = itemLayout.findViewById(R.id.userName);
            toName = itemLayout.findViewById(R.id.toName);
            textContent = itemLayout.findViewById(R.id.textContent);
            userPhoto = itemLayout.findViewById(R.id.userDP);
            subText = itemLayout.findViewById(R.id.subText);
            pinButton = itemLayout.findViewById(R.id.pinBtn);
            viewMore = itemLayout.findViewById(R.id.view_more);
            sequenceIcon = itemLayout.findViewById(R.id.pgmSeqIcn);
            //"To" name is clickable
            View.OnClickListener toNameListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    SearchResult selectedPaperBundle = papers.get(getAdapterPosition() - headerCount);
                    // A post counts as the user's own when its author id matches
                    // PaperConstants.empSeq. Own schedule posts that have sections open the notice
                    // view; other own posts open the seen view in mode 0.
                    if(selectedPaperBundle.getSubcategory().equals(PaperConstants.empSeq)) {
                        //Own post: schedule papers with sections open the notice view
                        if (selectedPaperBundle.getPageIndex() == PaperConstants.TYPE_SCHEDULE && selectedPaperBundle.getSections() != null) {
                            openNoticeFragment(selectedPaperBundle);
                        } else {
                            openPaperFragment(0);
                        }
                    } else{//Another user's post
                        openPaperFragment(2);
                    }
                }
            };
            toName.setOnClickListener(toNameListener);
            //Listener for whole item
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    SearchResult selectedPaperBundle = papers.get(getAdapterPosition() - headerCount);
                    if (viewMore.getVisibility() == View.VISIBLE || (selectedPaperBundle != null && selectedPaperBundle.getPageIndex() == PaperConstants.TYPE_TEXT)) {
                        // Sets the same name format that binding uses, so the view has a current
                        // name even if binding has not run since the list changed.
                        ViewCompat.setTransitionName(v, (getAdapterPosition() - headerCount) + "_item");
                        //Stop video playback
                        if (selectedPaperBundle != null) {
                            releasePlayer();
                            if(!clickLocked) {
                                        clickLocked = true;
                                        paperListener.onPaperSelected(selectedPaperBundle);
                                        itemLayout.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                clickLocked = false;
                                            }
                                        }, 1000);
                                    }
                        } else {
                            Toast.makeText(v.getContext(), R.string.papaer_not_loaded, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            };
            itemLayout.setOnClickListener(listener);
            // Feeds without header rows never show the pin button; binding hides it from both sets
            // by the same rule.
            if (headerCount == 0) {
                //No pin button without header items
                pinButton.setVisibility(View.GONE);
            }
            //Set up adapters, text doesn't get one
            if (ViewType == VIEW_TYPE_GALLERY) {
                //Define a gallery view for FeedItemHolder
                attachmentList = itemLayout.findViewById(R.id.attachmentContent);
            }
            // Vote rows set up their layout in the vote branch below, so applyLayout runs exactly
            // once for every type.
            if (!(ViewType == VIEW_TYPE_VOTE)) {
                if(ViewType == VIEW_TYPE_GALLERY && attachmentAdapter==null){
                    // Shares the adapter-wide player and playerState with every other gallery and
                    // vote row.
                    attachmentAdapter =new AttachmentAdapter(screenWidth, playerManager, playerState, 1, false);
                    LinearLayoutManager layoutManager = new CustomLinearlayoutManager(attachmentList.getContext());
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    layoutManager.setReverseLayout(false);
                    attachmentList.setLayoutManager(layoutManager);
                    attachmentList.setAdapter(attachmentAdapter);
                    // The snap helper settles each fling on a single attachment. The decoration
                    // adds attachment_recycler_item_margin spacing between items.
                    PagerSnapHelper snapHelper = new PagerSnapHelper();
                    snapHelper.attachToRecyclerView(attachmentList);
                    //Add spacing decoration
                    attachmentList.addItemDecoration(new SpaceItemDecoration(attachmentList.getContext(), R.dimen.attachment_recycler_item_margin));
                }
                applyLayout(itemLayout, context, R.id.attachmentContent, ViewType);
            }
            // Only text rows react to ellipsizing. view_more is set both on the view and in the
            // active set, because the next applyTo would otherwise restore the set's stored
            // visibility.
            if (ViewType == VIEW_TYPE_TEXT) {//Show "view more" when the text is ellipsized
                textContent.setViewMoreVisibilityInterface(new YlwEllipsizedTextView.ViewMoreVisibilityListener() {
                    @Override
                    public void onEllipsized(boolean isEllipsized) {
                        viewMore.setVisibility(isEllipsized ? View.VISIBLE : View.GONE);
                        if (expanded) {
                            expandedSet.setVisibility(R.id.view_more, (isEllipsized) ? View.VISIBLE : View.GONE);
                            itemLayout.postOnAnimation(new Runnable() {
                                @Override
                                public void run() {
                                    expandedSet.applyTo(itemLayout);
                                }
                            });
                        } else {
                            collapsedSet.setVisibility(R.id.view_more, (isEllipsized) ? View.VISIBLE : View.GONE);
                            itemLayout.postOnAnimation(new Runnable() {
                                @Override
                                public void run() {
                                    collapsedSet.applyTo(itemLayout);
                                }
                            });
                        }
                    }
                });
            }
            //Set up vote list
            if(ViewType == VIEW_TYPE_VOTE){ //set vote layout and items
                voteContainer = itemLayout.findViewById(R.id.vote_container);
                applyLayout(itemLayout, context, R.id.attachmentContent,ViewType);
                //Hide vote container in the collapsed layout
                collapsedSet.setVisibility(R.id.vote_container, View.GONE);
                voteList = itemLayout.findViewById(R.id.vote_recycler_view);
                voteList.setNestedScrollingEnabled(false);
                voteList.setVerticalScrollBarEnabled(false);
                voteAdapter = new VoteAdapter(playerManager, playerState, context);
                voteAdapter.setUserId(PaperConstants.empSeq); //Set user id
                voteAdapter.setClickable(false);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                // Orientation 1 is the vertical constant, so a divider line is drawn between vote
                // options.
                DividerItemDecoration div = new DividerItemDecoration(voteList.getContext(),1);
                voteList.addItemDecoration(div);
                voteList.setLayoutManager(layoutManager);
                voteList.setItemAnimator(new DefaultItemAnimator());
                voteList.setAdapter(voteAdapter);
            }
            reactCount = itemLayout.findViewById(R.id.reactTextCount);
            // Only paper feeds wire the reaction, count and option taps. Other feeds hide those
            // controls in the expanded set.
            if(feedType==FEED_TYPE_PAPER) {
                itemLayout.findViewById(R.id.reactionImg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        String paperId = paperIds.get(getAdapterPosition() - headerCount);
                        final int selected = paperIds.indexOf(paperId);
                        if (selected == -1) { return; }
                        // Opens the picker anchored to the count unless the shared click lock is
                        // set. showReactionPicker then sets the lock itself.
                        if (!getFeedAdapter().clickLocked) {
                            showReactionPicker(reactCount, paperId);
                        }
                    }
                });
                // Tapping the count asks the screen to show who reacted. The shared lock stops
                // repeat requests within one second.
                reactCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        String paperId = paperIds.get(getAdapterPosition() - headerCount);
                        if (!clickLocked) {
                            clickLocked = true;
                            FeedAdapter.this.listener.onReactionsRequested(paperId);
                            reactCount.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    clickLocked = false;
                                }
                            }, 1000);
                        }
                    }
                });
                itemLayout.findViewById(R.id.optionBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        // The adapter's context must be an Activity for this cast. The popup is
                        // skipped while it is finishing.
                        if (!((Activity)context).isFinishing()) {
                            showOptionsMenu(itemLayout.findViewById(R.id.anchor), paperIds.get(getAdapterPosition() - headerCount));
                        }
                    }
                });
            } else{
                expandedSet.setVisibility(R.id.reactionImg, View.GONE);
                expandedSet.setVisibility(R.id.reactTextCount, View.GONE);
                expandedSet.setVisibility(R.id.optionBtn, View.GONE);
            }
            // Disables the pin button until the response arrives, then sends Pin or UnPin based on
            // the post's isArchived() at click time. The response is parsed as the updated post:
            // when it is now archived a pinned snapshot is built, and in every case a 104 event is
            // broadcast and the button is enabled again.
            pinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    final int modifiedIndex = getAdapterPosition() - headerCount;
                    final SearchResult modifiedSelectedItem = papers.get(modifiedIndex);
                    pinButton.setEnabled(false);
                    RequestSender.ResultListener listener = new RequestSender.ResultListener() {
                        // Builds a separate layout that is not attached anywhere and mirrors this
                        // row. Vote and gallery content is copied as a bitmap of what is on
                        // screen, while other rows hide the attachment area. The current mode's
                        // set is applied, and the height is fixed to the row's height.
                        private void showPinnedPaper(SearchResult paper) {
                            //Fixed view creation
                            int offsetY = itemLayout.getBottom() - itemLayout.getHeight();
                            LayoutInflater inflater = LayoutInflater.from(context);
                            ConstraintLayout pinnedView;
                            //Create the pinned view based on the item type
                            if (getItemViewType() == VIEW_TYPE_VOTE) {//vote
                                pinnedView = (ConstraintLayout) inflater.inflate(R.layout.companity_feed_vote_item, null);
                                pinnedView.setBackgroundResource(R.color.white);
                                // In collapsed mode the inflated vote container is kept, and
                                // collapsedSet.applyTo below hides it.
                                if (expanded) {
                                    pinnedView.removeView(pinnedView.findViewById(R.id.vote_container));
                                    //Where the vote component is located
                                    FeedItemHolder.this.voteContainer.setDrawingCacheEnabled(true);
                                    // The cache bitmap is copied before destroyDrawingCache frees
                                    // it, so the snapshot keeps its own pixels.
                                    Bitmap voteBm = FeedItemHolder.this.voteContainer.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, false);
                                    FeedItemHolder.this.voteContainer.destroyDrawingCache();
                                    final ImageView voteImage = new ImageView(context);
                                    // The image takes the container's id, so the ConstraintSet
                                    // applied below places it where the container was.
                                    voteImage.setId(R.id.vote_container);
                                    pinnedView.addView(voteImage);
                                    voteImage.setImageBitmap(voteBm);
                                }
                            } else {
                                pinnedView = (ConstraintLayout) inflater.inflate(R.layout.companity_feed_basic_item, null);
                                View attachmentView = pinnedView.findViewById(R.id.attachmentContent);
                                if (getItemViewType() == VIEW_TYPE_GALLERY) {//gallery
                                    attachmentList.setDrawingCacheEnabled(true);
                                    Bitmap textBm = attachmentList.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, false);
                                    attachmentList.destroyDrawingCache();
                                    Drawable bitmapDrawable = new BitmapDrawable(context.getResources(), textBm);
                                    attachmentView.setBackground(bitmapDrawable);
                                } else {
                                    attachmentView .setVisibility(View.GONE);
                                }
                            }
                            ((TextView) pinnedView.findViewById(R.id.textContent)).setText(paper.getDescription());
                            ((TextView) pinnedView.findViewById(R.id.subText)).setText(paper.getToken());
                            if ((String.valueOf(SessionInfo.empSeq)).equals(paper.getSubcategory())) {
                                ((TextView) pinnedView.findViewById(R.id.userName)).setText(R.string.me);
                            } else {
                                ((TextView) pinnedView.findViewById(R.id.userName)).setText(paper.getCategory());
                            }
                            ImageView img = pinnedView.findViewById(R.id.userDP);
                            ImageLoader.with(img.getContext()).load(PaperParser.getThumbnailUrl(paper.getSubcategory())).fitCenter().override(thumbnailSize, thumbnailSize).error(R.drawable.user).diskCacheStrategy(DiskCacheStrategy.DATA).into(img);
                            if (expanded) {
                                expandedSet.applyTo(pinnedView);
                            } else {
                                collapsedSet.applyTo(pinnedView);
                            }
                            pinnedView.requestLayout();
                            pinnedView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemLayout.getHeight()));
                            // Passes the post's list index, not its row position, together with
                            // the top offset computed above.
                            FeedAdapter.this.listener.onPaperPinned(getAdapterPosition()- headerCount, offsetY, pinnedView, pinnedSet);
                        }
                        @Override
                        public void onResult(DataSet.Database result, String command, String response ){
                            SearchResult selectedPaperBundle = PaperParser.paperFromRecord( result.tables.get(0).rows.get(0));
                            if (selectedPaperBundle.isArchived()) { //If a pin request is made
                                showPinnedPaper(selectedPaperBundle);
                            }
                            //Notify about the pin change
                            broadcastPaperEvent(104, selectedPaperBundle);
                            pinButton.setEnabled(true);
                        }
                    };
                    RequestSender sender = new RequestSender(context, listener, 0, null);
                    ArrayList<String> argument = new ArrayList<>();
                    argument.add(PaperConstants.companySeq);
                    argument.add(PaperConstants.empSeq);
                    argument.add(modifiedSelectedItem.getId());
                    sender.sendList(modifiedSelectedItem.isArchived() ? "_SCAMobile_UnPinUserPaper" : "_SCAMobile_PinUserPaper", argument, true);
                }
            });
        }

        /**
         * Builds the five-entry menu for a post looked up by id. Ownership means the caption
         * equals userId, and the hidden state comes from isActive(). The popup is dismissed after
         * any choice, before a confirmation dialog returns.
         */
        private void showOptionsMenu(View anchor, final String paperId) {
            final ListPopupWindow popupWindow = new ListPopupWindow(context);
            int listIconWidth = (int)(context.getResources().getDimension(R.dimen.feed_item_options_width));
            popupWindow.setWidth(listIconWidth);
            //Cut out excessive left padding on the first icon
            popupWindow.setHorizontalOffset((int) -(listIconWidth - (2*context.getResources().getDimension(R.dimen.feed_option_icon_padding))));
            final int selected = paperIds.indexOf(paperId);
            popupWindow.setModal(true);
            popupWindow.setAdapter(new OptionAdapter(getItemViewType() == VIEW_TYPE_VOTE,
                    papers.get(selected).getCaption().equals(userId),
                    papers.get(selected).isActive()));
            AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(position == 0){//hiding menu item
                        MessageBox hideOrShow = new MessageBox(context);
                        // The hidden state is read when the menu item is chosen and decides both
                        // the warning text and which request is sent. The result handler flips
                        // isActive() and broadcasts 105 only when the first table has a PaperID
                        // column.
                        final boolean paperActive = papers.get(paperIds.indexOf(paperId)).isActive();
                        MessageBoxListener requestListener = new MessageBoxListener() {
                            @Override
                            public void onButtonClick(int whichButton) {
                                // Only button 1 sends the request; any other button just closes
                                // the box.
                                if (whichButton == 1) {
                                    ArrayList<String> argument = new ArrayList<>();
                                    argument.add(PaperConstants.companySeq);
                                    argument.add(PaperConstants.empSeq);
                                    argument.add(paperId);
                                    RequestSender.ResultListener listener = new RequestSender.ResultListener() {
                                        @Override
                                        public void onResult(DataSet.Database result, String command, String response ){
                                            if(result.tables.size()>0 && result.tables.get(0).columns.getColumn("PaperID")!=null){
                                                int modifiedIndex = paperIds.indexOf(paperId);
                                                papers.get(modifiedIndex).setActive(!paperActive);
                                                broadcastPaperEvent(105,  papers.get(paperIds.indexOf(paperId)));
                                            }
                                        }
                                    };
                                    //Send the hide or unhide request
                                    RequestSender sender = new RequestSender(context, listener, 0, null);
                                    sender.sendList(paperActive? "_SCAMobile_UnHideUserPaper" : "_SCAMobile_HideUserPaper", argument, true);
                                }
                            }
                        };
                        hideOrShow.setMessage(context.getResources().getString(paperActive? R.string.paper_unhide_warning : R.string.paper_hide_warning));
                        hideOrShow.setListener(requestListener);
                        hideOrShow.setType("MsgBoxTypeConfirmCancel");
                        hideOrShow.setCancelable(false);
                        hideOrShow.show(context);
                    } else if(position == 1){//copy create-mode item
                        // Copy opens an editor in copy-create mode, chosen by page index: text
                        // posts get PaperEditFragment, schedule posts get DeadlineCreateFragment,
                        // and every other type gets VoteCreateFragment.
                        final SearchResult dupScheduleBundle = papers.get(paperIds.indexOf(paperId));
                        Bundle bundle = new Bundle();
                        Fragment fragment = null;
                        //Open the editor in copy mode
                        bundle.putBoolean("isCopyCreateMode", true);
                        //Add userID to bundle
                        bundle.putString("userName", userId);
                        //Pass in paper_bundle object to the fragment
                        bundle.putSerializable("paper_bundle", papers.get(paperIds.indexOf(paperId)));
                        // Choose the editor for the paper type
                        if (dupScheduleBundle.getPageIndex() == PaperConstants.TYPE_TEXT){
                            fragment= new PaperEditFragment();
                        }else if (dupScheduleBundle.getPageIndex() == PaperConstants.TYPE_SCHEDULE ){
                            fragment= new DeadlineCreateFragment();
                        }else{
                            fragment= new VoteCreateFragment();
                        }
                        //All frag type vote, paper_bundle and schedule can take in the same args
                        fragment.setArguments(bundle);
                        ((BaseActivity)context).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.activity_slide_up, R.animator.exit_from_bottom, R.animator.exit_from_bottom, R.animator.enter_from_bottom).replace(R.id.addcreate, fragment).commit();
                    }else if(position == 2){//reply menu item
                        // Reply starts a new notice addressed to the post's author, using the
                        // author id and display name. It is added over the current content rather
                        // than replacing it.
                        SearchResult searchResult = papers.get(paperIds.indexOf(paperId));
                        Fragment newFragment = new NoticeCreateFragment();
                        Bundle args = new Bundle();
                        SelectOption sender = new SelectOption();
                        sender.setId(searchResult.getSubcategory());
                        sender.setCode(searchResult.getCategory());
                        args.putSerializable("receiver", sender);
                        newFragment.setArguments(args);
                        FragmentTransaction transaction = ((BaseActivity)context).getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.animator.enter_from_right, R.animator.exit_from_right, R.animator.enter_from_right, R.animator.enter_from_right)
                                .add(R.id.addcreate, newFragment);
                        transaction.commit();
                    }else if(position == 3){//modify menu item
                        SearchResult modifiedSelectedItem = papers.get(paperIds.indexOf(paperId));
                        Fragment fragment;
                        FragmentTransaction fragmentTransaction;
                        // Modify opens DeadlineCreateFragment for schedule posts and
                        // PaperEditFragment for everything else. The entry is disabled for votes,
                        // so vote posts never reach here from the menu.
                        if (modifiedSelectedItem.getPageIndex() == PaperConstants.TYPE_SCHEDULE) { //logic separating normal posts from schedule posts
                            fragment = new DeadlineCreateFragment();
                            Bundle args = new Bundle();
                            args.putSerializable("paper_bundle", papers.get(paperIds.indexOf(paperId)));
                            fragment.setArguments(args);
                            fragmentTransaction = ((BaseActivity) context).getSupportFragmentManager().beginTransaction();
                        } else {
                            fragment = new PaperEditFragment();
                            Bundle args = new Bundle();
                            //Add userID to bundle
                            args.putString("userName", userId);
                            //Pass paper_bundle object to the fragment
                            args.putSerializable("paper_bundle", modifiedSelectedItem);
                            fragment.setArguments(args);
                            fragmentTransaction = ((BaseActivity)context).getSupportFragmentManager().beginTransaction();
                        }
                        fragmentTransaction.setCustomAnimations(R.animator.activity_slide_up, R.animator.exit_from_bottom, R.animator.exit_from_bottom, R.animator.enter_from_bottom).replace(R.id.addcreate, fragment).commit();
                    } else if(position == 4){//delete option
                        MessageBox delete = new MessageBox(context);
                        MessageBoxListener requestListener = new MessageBoxListener() {
                            @Override
                            public void onButtonClick(int whichButton) {
                                if (whichButton == 1) {
                                    ArrayList<String> argument = new ArrayList<>();
                                    argument.add(PaperConstants.companySeq);
                                    argument.add(PaperConstants.empSeq);
                                    argument.add(paperId);
                                    RequestSender.ResultListener listener = new RequestSender.ResultListener() {
                                        @Override
                                        public void onResult(DataSet.Database result, String command, String response ){
                                            // Success means a first table exists and has no
                                            // ErrorMessage column. The post stays in papers here;
                                            // only the 102 broadcast and the toast follow.
                                            if(result.tables.size() > 0&& result.tables.get(0).columns.getColumn("ErrorMessage") == null) {
                                                //No error message in the response
                                                int modifiedIndex = paperIds.indexOf(paperId);
                                                broadcastPaperEvent(102,  papers.get(modifiedIndex));
                                                Toast.makeText(context, context.getResources().getString(R.string.paper_delete_success), Toast.LENGTH_SHORT).show();
                                            }
                                            else{
                                                Toast.makeText(context, context.getResources().getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    };
                                    //Send the delete request
                                    RequestSender sender = new RequestSender(context, listener, 0, null);
                                    sender.sendList("_SCAMobile_DeletePaper", argument, true);
                                }
                            }
                        };
                        delete.setMessage(context.getString(R.string.paper_delete_warning));
                        delete.setListener(requestListener);
                        delete.setType("MsgBoxTypeConfirmCancel");
                        delete.setCancelable(false);
                        delete.show(context);
                    }
                    popupWindow.dismiss();
                }
            };
            popupWindow.setOnItemClickListener(listener);
            popupWindow.setAnchorView(anchor);
            popupWindow.show();
        }

        /**
         * Applies the stored set right away, and only when the mode changes. onBindViewHolder
         * calls this before editing the sets, so its later applyTo calls use the new mode.
         */
        public void setExpanded(boolean expand) {
            if (expanded != expand) {
                expanded = expand;
                if (expand) {
                    expandedSet.applyTo(root);
                } else {
                    collapsedSet.applyTo(root);
                }
            }
        }

        /**
         * Returns the enclosing adapter instance; the reaction tap listener uses it to read the
         * shared click lock.
         */
        final FeedAdapter getFeedAdapter(){
            return FeedAdapter.this;
        }

    }

    //Loading view
    private class LoadingViewHolder extends BaseViewHolder {
        public LoadingView progressView;
        public LoadingViewHolder(View view, boolean isBlank) {
            super(view);
            if (!isBlank) {
                progressView = view.findViewById(R.id.progressBar1);
                // The progress animation starts when the holder is created, not on each bind.
                progressView.startAnimation();
            }
        }
    }

    //Header view
    private class InfoViewHolder extends BaseViewHolder {
        public InfoViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Records the URI and views of whichever attachment last called attachPlayer. Every attachment
     * and vote adapter created here shares it, so each attach replaces the previous record.
     */
    private AttachmentAdapter.VideoHost playerState = new AttachmentAdapter.VideoHost() {
        private Uri uri;
        private VisibilityView visibilityView;
        private PlayerView playerView;
        private View thumbnailView;
        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void attachPlayer(Uri getUri, PlayerView getPlayerView, VisibilityView getVisibilityView, View getThumbnailView) {
            this.uri = getUri;
            this.playerView = getPlayerView;
            this.visibilityView = getVisibilityView;
            this.thumbnailView = getThumbnailView;
        }

        @Override
        public VisibilityView getVisibilityView() {
            return visibilityView;
        }

        @Override
        public PlayerView getPlayerView() {
            return playerView;
        }

        @Override
        public View getThumbnailView() {
            return thumbnailView;
        }
    };



    /**
     * Does nothing until a row has attached a player view. Otherwise it detaches the playing
     * listener and stops playback, leaving the player usable again.
     */
    public void releasePlayer(){
        if(playerState.getPlayerView()!=null) {
            playerState.getVisibilityView().setPlayingListener(null);
            playerManager.setPlayWhenReady(false);
            playerManager.stop();
        }
    }

    /** Frees the player when its screen's view is destroyed; a new view makes a new adapter. */
    public void destroyPlayer() {
        // Stops playback first, then releases the player. The shared player cannot be used
        // afterwards, so this adapter cannot play video again.
        releasePlayer();
        playerManager.release();
    }

    /**
     * Common base for every row holder, so the adapter can be typed on one class. It holds no
     * state of its own.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View v) {
            super(v);
        }
    }

}
