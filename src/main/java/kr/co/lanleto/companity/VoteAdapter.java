/*
 * Renders a poll's options as rows, optionally followed by button rows for adding an option or
 * closing the vote, and sends a vote to the server when an option row is tapped. Option data lives
 * in voteMap keyed by option id. optionIds, sorted ascending, fixes the row order. Positions below
 * voteMap.size() look up an id there; later positions index addedOptions. A successful vote
 * response replaces voteMap, recomputes maxVotes and rebinds every row. The adapter built with a
 * Context also listens for a local online broadcast, registered while its list is in a window.
 */
package kr.co.lanleto.companity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import kr.co.lanleto.everwork.R;

import app.image.PaperParser;
import app.image.SpaceItemDecoration;
import app.image.VoteListFragment;
import app.login.RequestSender;
import app.model.SearchResult;
import app.model.Section;
import app.model2.DataSet;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.base.BaseActivity;
import config.PaperConstants;
import com.google.android.exoplayer2.ExoPlayer;

public class VoteAdapter extends RecyclerView.Adapter<VoteAdapter.ButtonViewHolder>{
    /**
     * onAddOption fires from vote_add_btn. onVoteUpdated gets the parsed result of a successful
     * vote. onCloseVote gets the close button view after submitted has been set.
     */
    public interface VoteActionListener{
        public void onAddOption();
        public void onVoteUpdated(SearchResult searchResult);
        public void onCloseVote(View spinner);
    }
    /**
     * Keyed by option id. It is either swapped for a new map after a vote response or refilled in
     * place by replaceVoteMap.
     */
    private HashMap<String,Section> voteMap = new HashMap<>();
    /**
     * maxVotes is the highest level among the options and is the denominator for absolute bars.
     * viewMode 0 to 3 decides which counts and indicators a row shows.
     */
    private int maxVotes, viewMode;
    private String userId;
    private ArrayList<Section> addedOptions;
    /**
     * closed or submitted disable the button rows. useRelativeBars scales each bar against its own
     * option's limit instead of maxVotes.
     */
    private boolean submitted, clickable, useRelativeBars, closed, opinionAllowed;
    private int imageWidth;
    private VoteActionListener listener;
    private ArrayList<String> optionIds;
    private String noticeId, currentUser;
    private boolean online = false;
    private int pollIndex;
    private BroadcastReceiver onlineReceiver;
    private ExoPlayer player;
    AttachmentAdapter.VideoHost callback;

    /**
     * Uses the caller's map directly and creates no receiver, so the attach listeners below do
     * nothing for this adapter.
     */
    public VoteAdapter(HashMap<String,Section> sections, ExoPlayer player, AttachmentAdapter.VideoHost callback){
        voteMap = sections;
        this.player = player;
        this.callback = callback;
        setHasStableIds(true);
    }

    /**
     * voteMap starts as an empty map here. The receiver is registered at once with the given
     * context and handed over to the window attach listener later.
     */
    public VoteAdapter( ExoPlayer player, AttachmentAdapter.VideoHost callback, Context context) {
        this.player = player;
        this.callback = callback;
        onlineReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setOnline(intent.getBooleanExtra("isOnline",false));
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(onlineReceiver,new IntentFilter("companity.online.vote"));
        setHasStableIds(true);
    }

    /**
     * The receiver is held only while the list is in a window: a feed row never swaps its adapter,
     * so a rebuilt screen's lists let go of it only when they leave the window.
     */
    private final View.OnAttachStateChangeListener receiverRegistration = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(view.getContext());
            // Unregistering first keeps exactly one registration, including the one made in the
            // constructor, however many times the list is attached again.
            manager.unregisterReceiver(onlineReceiver);
            manager.registerReceiver(onlineReceiver, new IntentFilter("companity.online.vote"));
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            LocalBroadcastManager.getInstance(view.getContext()).unregisterReceiver(onlineReceiver);
        }
    };

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only the Context constructor creates onlineReceiver, so adapters from the other
        // constructor never add the listener.
        if (onlineReceiver != null)
            recyclerView.addOnAttachStateChangeListener(receiverRegistration);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (onlineReceiver != null) {
            recyclerView.removeOnAttachStateChangeListener(receiverRegistration);
            // Leaving the RecyclerView drops the registration even if the view is still in a
            // window.
            LocalBroadcastManager.getInstance(recyclerView.getContext()).unregisterReceiver(onlineReceiver);
        }
    }

    private void requestVote(String voteId, Context context){
        // The parameters are sent as a list in this fixed order: company, user, notice, option id.
        ArrayList<String> query = new ArrayList<>();

        query.add(PaperConstants.companySeq);
        query.add(userId);
        query.add(noticeId);
        query.add(voteId);
        RequestSender.ResultListener resultListener = new RequestSender.ResultListener() {
            @Override
            public void onResult(DataSet.Database database, String dbName, String ctxName) {
                // A response with no tables, or whose first table has an ErrorMessage column, is
                // ignored and the rows keep their old counts. Otherwise only the first row of the
                // first table is parsed.
                if(database.tables.size() > 0) {
                    if (database.tables.get(0).columns.getColumn("ErrorMessage") == null) {
                        SearchResult searchResult = PaperParser.paperFromRecord(database.tables.get(0).rows.get(0));
                        // The listener hears of the result before voteMap is swapped. It is
                        // non-null here, because the vote click handler is only attached when a
                        // listener exists.
                        listener.onVoteUpdated(searchResult);
                        voteMap = searchResult.getSections();
                        updateMaxVotes();
                        notifyDataSetChanged();
                    }
                }
            }
        };
        RequestSender requestSender = new RequestSender(context,resultListener,0,null);
        requestSender.sendList("_SCAMobile_VotePapers",query,true);
    }

    /**
     * Only stores the flag; no rows are rebound.
     */
    private void setOnline(boolean online) {
        if(this.online != online){
            this.online = online;
        }
    }

    /**
     * Every id in optionIds must be a key of voteMap. Example: levels 3, 7 and 5 give maxVotes 7.
     * With relative bars it stays 0, because each bar uses its own limit instead.
     */
    public void updateMaxVotes(){
        maxVotes = 0;
        if(!useRelativeBars) {
            for (int i = 0; i < optionIds.size(); i++) {
                if (voteMap.get(optionIds.get(i)).getLevel() > maxVotes)
                    maxVotes = voteMap.get(optionIds.get(i)).getLevel();
            }
        }
    }

    public HashMap<String, Section> getVoteMap() {
        return voteMap;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void onBindViewHolder(@NonNull ButtonViewHolder holder, int position) {
        if(holder instanceof VoteItemViewHolder){
            // Vote rows resolve their section through the sorted optionIds, so optionIds and
            // voteMap must hold the same ids.
            Section section = voteMap.get(optionIds.get(position));
            int votes = section.getLevel();
            VoteItemViewHolder viewHolder = (VoteItemViewHolder) holder;
            boolean isOpinion = section.isOpen();
            if(section.getEntries() != null) {
                viewHolder.boundPosition = position;
                String pollId = optionIds.get(position);
                // A new list is handed over, so the attachment adapter holds its own copy of the
                // entries.
                viewHolder.attachmentAdapter.setItems(new ArrayList<>(section.getEntries()));
                viewHolder.attachmentAdapter.notifyDataSetChanged();
            }
            if(isOpinion){
                viewHolder.constraintSet.setVisibility(R.id.vote_item_tick, ConstraintSet.VISIBLE);
            } else {
                viewHolder.constraintSet.setVisibility(R.id.vote_item_tick, ConstraintSet.GONE);
            }
            // With a positive limit the count reads as votes over limit, for example 3/10.
            // Otherwise it is just the vote count, for example 3.
            if(section.getLimit() != null && section.getLimit() > 0){
                int limit = section.getLimit();
                viewHolder.countText.setText(votes+"/"+limit);
            } else {
                viewHolder.countText.setText(String.valueOf(votes));
            }
            viewHolder.countText.setTextColor(ContextCompat.getColorStateList(viewHolder.countText.getContext(),R.color.vote_option_txt_selector));
            viewHolder.optionText.setTextColor(ContextCompat.getColorStateList(viewHolder.countText.getContext(),R.color.vote_option_txt_selector));
            // The bar collapses to zero when an option has no votes, or in mode 3 when userId
            // differs from currentUser. This also keeps the absolute branch from dividing when
            // every option has zero votes.
            if(votes == 0 || (viewMode == 3 && !userId.equals(currentUser))){
                viewHolder.constraintSet.setGuidelinePercent(R.id.vote_count_index_guideline, 0f);
            } else {
                if (!useRelativeBars) {
                    // Example: 3 votes with maxVotes 6 puts the guideline at 0.5 with the normal
                    // color. The option with 6 votes gets 1.0 and the win color, and ties share
                    // it.
                    viewHolder.constraintSet.setGuidelinePercent(R.id.vote_count_index_guideline, (float) votes / maxVotes);
                    if (votes != maxVotes) {
                        viewHolder.countIndicator.setBackgroundColor(ContextCompat.getColor(viewHolder.countText.getContext(), R.color.vote_count_indicator_bg));
                    } else {
                        viewHolder.countIndicator.setBackgroundColor(ContextCompat.getColor(viewHolder.countText.getContext(), R.color.vote_win_bg));
                    }
                } else {
                    if (section.getLimit() != null && section.getLimit() > 0) {
                        // Example: a limit of 10 with 4 votes gives 0.4. Reaching 10 votes fills
                        // the bar and switches to the limit-max color. Options without a positive
                        // limit show no bar.
                        viewHolder.constraintSet.setGuidelinePercent(R.id.vote_count_index_guideline, (float) votes / section.getLimit());
                        if (section.getLimit() != votes) {
                            viewHolder.countIndicator.setBackgroundColor(ContextCompat.getColor(viewHolder.countText.getContext(), R.color.vote_count_indicator_bg));
                        } else {
                            viewHolder.countIndicator.setBackgroundColor(ContextCompat.getColor(viewHolder.countText.getContext(), R.color.vote_limit_max_bg));
                        }
                    } else {
                        viewHolder.constraintSet.setGuidelinePercent(R.id.vote_count_index_guideline, 0f);
                    }
                }
            }
            viewHolder.optionText.setText(section.getName());
            // Mode 0 shows count and indicator. Mode 3 shows both only when userId equals
            // currentUser. Mode 2 always shows the count, but the indicator only for that match.
            // Mode 1 shows the count alone, not clickable. Any other mode changes nothing here.
            switch (viewMode){
                case 0:
                    viewHolder.constraintSet.setVisibility(R.id.vote_count_txt,ConstraintSet.VISIBLE);
                    viewHolder.constraintSet.setVisibility(R.id.vote_user_indicator,ConstraintSet.VISIBLE);
                    viewHolder.countText.setClickable(clickable);
                    break;
                case 3:
                    if (userId.equals(currentUser)) {
                        viewHolder.constraintSet.setVisibility(R.id.vote_count_txt, ConstraintSet.VISIBLE);
                        viewHolder.constraintSet.setVisibility(R.id.vote_user_indicator, ConstraintSet.VISIBLE);
                        viewHolder.countText.setClickable(clickable);
                    } else {
                        viewHolder.constraintSet.setVisibility(R.id.vote_count_txt,ConstraintSet.GONE);
                        viewHolder.constraintSet.setVisibility(R.id.vote_user_indicator,ConstraintSet.GONE);
                    }
                    break;
                case 2:
                    viewHolder.constraintSet.setVisibility(R.id.vote_count_txt,ConstraintSet.VISIBLE);
                    if(userId.equals(currentUser)) {
                        viewHolder.constraintSet.setVisibility(R.id.vote_user_indicator, ConstraintSet.VISIBLE);
                        viewHolder.countText.setClickable(clickable);
                    }
                    else {
                        viewHolder.constraintSet.setVisibility(R.id.vote_user_indicator, ConstraintSet.GONE);
                        viewHolder.countText.setClickable(false);
                    }
                    break;
                case 1:
                    viewHolder.constraintSet.setVisibility(R.id.vote_count_txt, ConstraintSet.VISIBLE);
                    viewHolder.constraintSet.setVisibility(R.id.vote_user_indicator, ConstraintSet.GONE);
                    viewHolder.countText.setClickable(false);
                    break;
            }
            // The changes above are made on the holder's cached ConstraintSet and take effect only
            // here. Values a bind does not set keep whatever the previous bind applied.
            viewHolder.constraintSet.applyTo((ConstraintLayout) viewHolder.itemView);
        } else if(holder == null || listener == null) return;
        else {
            // Button rows are disabled once the vote is closed or submitted. This is skipped
            // entirely while no listener is set.
            if(closed || submitted){
                holder.itemView.setEnabled(false);
            } else {
                holder.itemView.setEnabled(true);
            }
        }
    }


    @NonNull
    @Override
    public ButtonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The viewType is the section's getSize value from getItemViewType. 0 is a plain option
        // row, 1 the add button and 3 the close button. Every other value, including 4 for options
        // with entries, gets the attachment row.
        switch (viewType){
            case 0:
                return new VoteItemViewHolder((ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.vote_row, parent, false),false);
            case 1:
                return (new ButtonViewHolder((Button) LayoutInflater.from(parent.getContext()).inflate(R.layout.vote_add_option, parent, false)));
            case 3: return new ButtonViewHolder((Button) LayoutInflater.from(parent.getContext()).inflate(R.layout.vote_close_btn,parent,false));
            default: return (new VoteItemViewHolder((ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.vote_row_with_attachment, parent, false),true));
        }
    }

    public void setAddedOptions(ArrayList<Section> addedOptions) {
        this.addedOptions = addedOptions;
    }

    /**
     * addedOptions must be set. Example: 5 options and 2 added rows give 7 items, so rows 5 and 6
     * are bound again.
     */
    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
        notifyItemRangeChanged(getItemCount() - addedOptions.size(), addedOptions.size());
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setUseRelativeBars(boolean useRelativeBars) {
        this.useRelativeBars = useRelativeBars;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setOpinionAllowed(boolean opinionAllowed) {
        this.opinionAllowed = opinionAllowed;
    }

    public class AscendingStringComparator implements Comparator<String>{

        @Override
        public int compare(String o1, String o2) {
            // Plain String order, so for example "10" sorts before "9".
            return o1.compareTo(o2);
        }
    }

    @Override
    public int getItemCount() {
        if(voteMap == null) return 0;
        // Options plus added button rows; a null map counts as empty.
        return voteMap.size() + (addedOptions != null ? addedOptions.size() : 0);
    }

    /**
     * Refills the existing map, so a map obtained earlier from getVoteMap or passed to the
     * constructor sees the new contents. No rows are rebound here.
     */
    public void replaceVoteMap(HashMap<String,Section> newMap){
        voteMap.clear();
        voteMap.putAll(newMap);
        updateMaxVotes();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a stable id belongs to a row slot rather than to an option.
        return position;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    @Override
    public int getItemViewType(int position) {
        // The section's getSize value doubles as the row type, both for options and for added
        // rows.
        if(position < voteMap.size()) {
                // options with attachments use the attachment row layout
                if(voteMap.get(optionIds.get(position)).getEntries() != null)
                    return 4;
                return voteMap.get(optionIds.get(position)).getSize();
        } else return addedOptions.get(position - voteMap.size()).getSize();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * submitted is always reset. An explicit closed value of true wins. Otherwise a deadline
     * closes the poll only if it parses and lies strictly before now; an unparseable date leaves 0
     * and the poll stays open. Closing empties addedOptions, so the button rows drop out of the
     * count.
     */
    public void setClosed(String date, boolean closed) {
        submitted = false;
        this.closed = closed;
        if(!closed) {
            if (date != null) {
                Date dateTime = new Date();
                long dateMilliseconds = 0;
                try {
                    // SimpleDateFormat uses the device's default locale and time zone here.
                    dateMilliseconds = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(date).getTime();
                } catch (ParseException ignored) {

                }
                this.closed = dateMilliseconds != 0 && dateMilliseconds < dateTime.getTime();
            }
        }
        if(this.closed && addedOptions != null) addedOptions.clear();
    }

    public void setViewMode(int viewMode){
        this.viewMode = viewMode;
    }

    public void setListener(VoteActionListener listener) {
        this.listener = listener;
    }

    public void setOptionIds(ArrayList<String> optionIds) {
        // Sorts the caller's list in place and keeps it, so the caller sees the new order too.
        Collections.sort(optionIds,new AscendingStringComparator());
        this.optionIds = optionIds;
    }

    public void setPollIndex(int pollIndex) {
        this.pollIndex = pollIndex;
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    public void setOptionDetails(HashMap<String, HashMap> details) {
    }

    public class ButtonViewHolder extends RecyclerView.ViewHolder{
        public ButtonViewHolder(@NonNull View itemView) {
            super(itemView);
            // Only Button roots get this handler. An option row's ConstraintLayout root gets its
            // own handler in VoteItemViewHolder.
            if(itemView instanceof Button){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener != null) {
                            int id = view.getId();
                            if (id == R.id.vote_add_btn) {
                                listener.onAddOption();
                            } else if (id == R.id.vote_close_btn) {
                                // Disables and rebinds the button rows before the listener runs,
                                // which needs addedOptions to be set.
                                setSubmitted(true);
                                listener.onCloseVote(view);
                            }
                        }
                    }
                });
            }
        }
    }

    public class VoteItemViewHolder extends ButtonViewHolder{
        int boundPosition;
        TextView optionText,countText;
        ImageView userIndicator;
        View countIndicator;
        ConstraintSet constraintSet;
        RecyclerView attachmentRecycler;
        AttachmentAdapter attachmentAdapter;
        /**
         * The vote and detail click handlers are attached only if a listener and clickable were
         * set before this holder was created; later setter calls do not reach existing holders.
         * imageWidth, player and callback are likewise fixed here.
         */
        public VoteItemViewHolder(@NonNull final View itemView, boolean hasAttachment) {
            super(itemView);
            optionText = (TextView) itemView.findViewById(R.id.vote_option_txt);
            countText = (TextView) itemView.findViewById(R.id.vote_count_txt);
            itemView.findViewById(R.id.vote_item_tick);
            Guideline guideline = (Guideline) itemView.findViewById(R.id.vote_count_index_guideline);
            userIndicator = (ImageView) itemView.findViewById(R.id.vote_user_indicator);
            countIndicator = itemView.findViewById(R.id.vote_count_index);
            attachmentRecycler = itemView.findViewById(R.id.vote_attachment_recycler);
            if(listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = getAdapterPosition();
                        // -1 is RecyclerView.NO_POSITION, for a row that is being laid out or was
                        // removed.
                        if (pos != -1) {
                            String voteId = optionIds.get(pos);
                            boolean isOpinion = voteMap.get(voteId).isOpen();
                            if (!closed) {
                                // A vote is sent for an opinion option, for an option without a
                                // positive limit, or when its level is below the limit. Example:
                                // limit 5 with level 5 shows the limit toast instead.
                                if (isOpinion || voteMap.get(voteId).getLimit() == null || voteMap.get(voteId).getLimit() <= 0 || voteMap.get(voteId).getLevel() < voteMap.get(voteId).getLimit()) {
                                    requestVote(voteId, itemView.getContext());
                                } else
                                    Toast.makeText(itemView.getContext(), R.string.vote_limit_exceeded, Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(itemView.getContext(), R.string.vote_closed_warning, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            if(clickable){
                View.OnClickListener optionDetailListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle userBundle = new Bundle();
                        userBundle.putString("noticeId",noticeId);

                        int pos = getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return;
                        userBundle.putString("VoteID",optionIds.get(pos));
                        userBundle.putInt(PaperConstants.KEY_VOTE_TYPE,pollIndex);
                        // Opinions are enabled in the detail list only for a matching current user
                        // on a poll that allows them.
                        userBundle.putBoolean("OpinionEnabled",currentUser.equals(userId) && opinionAllowed);
                        BaseActivity base;
                        Context context = view.getContext();
                        // A themed row context is unwrapped one level to reach the activity; any
                        // other kind of context fails the cast.
                        if(!(context instanceof BaseActivity)){
                            ContextThemeWrapper wrapper = (ContextThemeWrapper) context;
                            base = (BaseActivity) wrapper.getBaseContext();
                        } else base = (BaseActivity) context;
                        Fragment fragment = base.getSupportFragmentManager().findFragmentById(R.id.addcreate);
                        // The detail list is added only if the container does not already show
                        // one, so repeated taps do not stack fragments.
                        if(!(fragment instanceof VoteListFragment)){
                            VoteListFragment listFragment = new VoteListFragment();
                            listFragment.setArguments(userBundle);
                            base.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_from_bottom, R.animator.push_to_bottom,R.animator.slide_from_bottom, R.animator.push_to_bottom).add(R.id.addcreate, listFragment).commit();
                        }
                    }
                };
                userIndicator.setOnClickListener(optionDetailListener);
                countText.setOnClickListener(optionDetailListener);
            }
            if(hasAttachment){
                attachmentRecycler.setItemViewCacheSize(2);
                attachmentAdapter = new AttachmentAdapter(imageWidth,player,callback,clickable ? 2 : 1,false);
                SpaceItemDecoration itemDecoration = new SpaceItemDecoration(attachmentRecycler.getContext(), R.dimen.attachment_recycler_item_margin);
                attachmentRecycler.addItemDecoration(itemDecoration);
                SnapHelper snapHelper = new LinearSnapHelper();
                // The fling listener is cleared first, because attaching a snap helper fails when
                // the RecyclerView already has an OnFlingListener.
                attachmentRecycler.setOnFlingListener(null);
                snapHelper.attachToRecyclerView(attachmentRecycler);
                LinearLayoutManager layoutManager = new CustomLinearlayoutManager(itemView.getContext());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                layoutManager.setReverseLayout(false);
                attachmentRecycler.setLayoutManager(layoutManager);
                attachmentRecycler.setAdapter(attachmentAdapter);
            }
            constraintSet = new ConstraintSet();
            // The clone captures the inflated layout's constraints as the base that each bind
            // edits and applies.
            constraintSet.clone((ConstraintLayout) itemView);
        }
    }
}
