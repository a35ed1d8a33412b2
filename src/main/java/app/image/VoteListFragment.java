/*
 * Shows, for one notice's vote, who chose each option, who has not voted, and optionally the
 * written remarks, switching between these with three toggle buttons. onCreateView reads the
 * fragment arguments, wires the buttons and calls loadVoters, whose reply fills voteItems with one
 * entry per option, voters with everyone eligible and voterIds with the employee sequences of
 * those who voted at least once. showParticipants shows the options as a sectioned grid through
 * VoteAdapter, and showNonParticipants lists the voters missing from voterIds. loadRemarks sends
 * its own request into a RemarkAdapter. Whichever button is selected decides which view is shown
 * again after loading or a configuration change.
 */
package app.image;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import adapter.SectionAdapter;
import adapter.SectionSpanLookup;
import app.login.RequestSender;
import app.model2.DataSet;
import config.PaperConstants;
import kr.co.lanleto.companity.CustomLinearlayoutManager;
import kr.co.lanleto.companity.controls.LoadingView;
import kr.co.lanleto.everwork.R;
import util.KeyboardUtil;

public class VoteListFragment extends Fragment implements BackPressHandler{
	
	RecyclerView voterRecycler;
	Button participatedButton;
	Button notParticipatedButton;
	/**
	 * Index into voteItems of the option named by the VoteID argument, or -1 when that argument is
	 * absent or not found.
	 */
	int pendingScrollIndex;

	ImageView emptyImage;
	TextView emptyText;
	LoadingView loadingView;

	boolean opinionEnabled;
	/**
	 * Schedule mode: option titles are attendance codes mapped through attendLabels, and the
	 * toolbar shows the attendee status title.
	 */
	boolean paperSchedule;

	ArrayList<VoteItem> voteItems;

	HashMap<String, String> attendLabels;

    private Button reviewButton;

    NonParticipantAdapter nonParticipantAdapter;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Set up here and paired with clearKeyboardHiding in onDestroyView.
		KeyboardUtil.setupKeyboardHiding(requireActivity(), container);
		View view = inflater.inflate(R.layout.fragment_vote_list, container, false);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			view.findViewById(R.id.statusBarSub)
					.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.ylw_lightgreen_color_transparency));
		}

		voterRecycler = (RecyclerView) view.findViewById(R.id.voter_view_recycler);
		voterRecycler.setHasFixedSize(true);
		Bundle args = getArguments();
		voteItems = new ArrayList<>();
		// The lists must exist before loadVoters, because its callback only appends to them.
		voters = new ArrayList<>();
		new HashMap<>();
		voters = new ArrayList<>();
		voterIds = new ArrayList<>();

		// The fragment must be created with an arguments bundle; VoteID may be absent, which
		// leaves voteId null and skips the scroll after loading.
		noticeId = args.getString("noticeId");
		voteId = args.getString("VoteID");
		voteType = args.getInt(PaperConstants.KEY_VOTE_TYPE);
		opinionEnabled = args.getBoolean("OpinionEnabled", false);
		paperSchedule = args.getBoolean("isPaperSchedule", false);

		participatedButton = (Button) view.findViewById(R.id.button_participated);
		notParticipatedButton = (Button) view.findViewById(R.id.button_not_participated);

		// Participated starts selected, so when the reply arrives the sectioned participant grid
		// is what gets shown.
		participatedButton.setSelected(true);

		emptyImage = (ImageView) view.findViewById(R.id.no_item_found_img);
		emptyText = (TextView) view.findViewById(R.id.no_item_found_txt);
		loadingView = (LoadingView) view.findViewById(R.id.loading_view);

		notParticipatedButton.setOnClickListener(
				new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Tapping the tab that is already selected does nothing, so the list
							// is not rebuilt for no reason.
							if (!notParticipatedButton.isSelected()){
								participatedButton.setSelected(false);
								notParticipatedButton.setSelected(true);
								// reviewButton is assigned further down in this method, before any
								// click can run, so it is set by the time this listener fires.
								if (opinionEnabled){
                                    reviewButton.setSelected(false);
                                }
								showNonParticipants();
							}
						}
					}
		);

		participatedButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!participatedButton.isSelected()){
							participatedButton.setSelected(true);
							notParticipatedButton.setSelected(false);
							if (opinionEnabled){
                                reviewButton.setSelected(false);
                            }
							showParticipants();
						}
					}
				}
		);

        reviewButton = (Button) view.findViewById(R.id.button_review_btn);
		if (opinionEnabled){
			reviewButton.setOnClickListener(
					new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							// No already-selected check here, so every tap on review sends a new
							// remarks request and replaces the list.
							participatedButton.setSelected(false);
							notParticipatedButton.setSelected(false);
							reviewButton.setSelected(true);
							loadRemarks();
						}
					});
		} else {
			reviewButton.setVisibility(View.GONE);
		}


        view.findViewById(R.id.toolbar_back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		// Asynchronous: voteItems, voters and voterIds stay empty until the result listener runs.
		loadVoters();

		if (paperSchedule){
			((TextView)view.findViewById(R.id.toolbar_header_txt))
					.setText(R.string.attendee_status);
		}
		return view;
	}


    @Override
    public void onDestroyView() {
        KeyboardUtil.clearKeyboardHiding(requireActivity(), requireActivity().findViewById(R.id.addcreate));
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);


		// Column count depends on the current screen width, so the grid for the visible tab is
		// rebuilt; the remarks view keeps its single-column manager and is left as it is.
		if (participatedButton.isSelected()){
			showParticipants();
		} else if (notParticipatedButton.isSelected()){
			showNonParticipants();
		}

	}

	/**
	 * Columns are the screen width minus one margin, divided by one item's width and truncated:
	 * 1080 px, margin 40 and item 200 give 1040/200 = 5.2, so 5 columns.
	 */
	public int getColumnCount(){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		requireActivity().getWindowManager()
				.getDefaultDisplay()
				.getMetrics(displayMetrics);

		float screenWidthPixels = displayMetrics.widthPixels;
		float voterItemWidthPixels = (int) getResources().getDimension(R.dimen.vote_item_participated_width);
		float margin = (int) getResources().getDimension(R.dimen.voter_list_item_margin);

		return (int) ((screenWidthPixels - margin)/voterItemWidthPixels);
	}


	void loadVoters(){
		// Codes 1 to 4 in an option's VoteTitle become the attend, not attend, tardy and early
		// labels; the map is only read in schedule mode.
		if (paperSchedule){
			attendLabels = new HashMap<>();
			attendLabels.put("1", getString(R.string.attend));
			attendLabels.put("2", getString(R.string.not_attend));
			attendLabels.put("3", getString(R.string.tardy));
			attendLabels.put("4", getString(R.string.early));
		}
		loadingView.setVisibility(View.VISIBLE);
		loadingView.startAnimation();

		// The adapter holds voteItems by reference, so items the callback appends are the
		// adapter's sections.
		voteAdapter = new VoteAdapter(requireActivity(), voteItems);
		ArrayList<String> params = new ArrayList<>();
		params.add(PaperConstants.companySeq);
		params.add(noticeId);
		// Kept in step with voteItems: index i in both lists is the same option, which lets rows
		// carrying a VoteID find their option.
		final ArrayList voteIds = new ArrayList();
		RequestSender.ResultListener resultListener =
				new RequestSender.ResultListener() {
					@Override
					public void onResult(DataSet.Database result, String requestId, String requestOption) {
                        // An error reply (its first table ErrorMessage) lists nobody.
                        if (result.tables.get(0).name.equals("ErrorMessage")) {
                            loadingView.setVisibility(View.GONE);
                            return;
                        }
                        // Kept in step with voters, so indexOf on an employee sequence gives that
                        // person's Voter.
                        ArrayList<String> voterEmpSeqs = new ArrayList<>();
						SimpleDateFormat originalDate = new SimpleDateFormat("yyyy-MM-dd");
						////voters
						for (DataSet.Row row: result.tables.get(2).rows){
							Voter voter = new Voter();
							voter.setEmpSeq(row.getValueByColumn("EmpSeq"));
							if (isAdded() && voter.getEmpSeq().equals(PaperConstants.empSeq)){
								voter.setUserName(getString(R.string.me));
							} else {
								voter.setUserName(row.getValueByColumn("UserName"));
							}
							voters.add(voter);
                            voterEmpSeqs.add(voter.getEmpSeq());
						}

                        // Table 0 has one row per option. Text options use the raw title or, in
                        // schedule mode, its attendance label. Other types hold a yyyy-MM-dd date
                        // shown in the locale's long date format, and a title that doesn't parse
                        // becomes empty and shows a toast for that row.
                        for (int i =0; i < result.tables.get(0).rows.size(); ++i){
                            DataSet.Row row = result.tables.get(0).rows.get(i);
                            VoteItem voteItem = new VoteItem();
                            if (voteType == PaperConstants.ITEM_TYPE_TEXT){
								if (paperSchedule){
									voteItem.setTitle(attendLabels.get(row.getValueByColumn("VoteTitle")));
								} else {
									voteItem.setTitle(row.getValueByColumn("VoteTitle"));
								}
                            } else {
                                try {
                                    Date date = originalDate.parse(row.getValueByColumn("VoteTitle"));
                                    voteItem.setTitle(DateFormat.getDateInstance(DateFormat.LONG).format(date));
                                } catch (ParseException e) {
                                    voteItem.setTitle("");
                                    Toast.makeText(requireActivity(), R.string.vote_option_parse_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                            // VoteCount and VoteLimit are optional; without them the count stays 0
                            // and the limit null, and the header then shows the bare count.
                            if (row.getValueByColumn("VoteCount") != null)
                                voteItem.setVoteCount(Integer.parseInt(row.getValueByColumn("VoteCount")));
                            voteItem.setVoteId(row.getValueByColumn("VoteID"));
                            voteIds.add(voteItem.getVoteId());
                            voteItem.setVoters(new ArrayList<Voter>());
                            if (row.getValueByColumn("VoteLimit") != null)
                                voteItem.setVoteLimit(row.getValueByColumn("VoteLimit"));
                            voteItems.add(voteItem);

                        }
                        // The sections are published with no voters yet, and the voters from table
                        // 1 are then announced one insertion at a time.
                        voteAdapter.rebuild();
                        voteAdapter.notifyDataSetChanged();

                        //participating
                        for(DataSet.Row row: result.tables.get(1).rows){
                            String voteIdValue = row.getValueByColumn("VoteID");
                            int voteIndex = voteIds.indexOf(voteIdValue);
                            VoteItem voteItem = voteItems.get(voteIndex);
                            String empSeq = row.getValueByColumn("EmpSeq");
                            voteItem.getVoters().add(voters.get(voterEmpSeqs.indexOf(empSeq)));
                            if (voterIds.indexOf(empSeq) == -1){
                                voterIds.add(empSeq);
                            }
                            // flatPositionOf gives the section's header position, and its voters
                            // follow it, so the newest voter sits at start plus the list size.
                            // With 3 voters in section 0, section 1 starts at 5, and its first
                            // voter is inserted at 6.
                            int position = voteAdapter.flatPositionOf(voteIndex);
                            voteAdapter.notifyItemInserted(position + voteItems.get(voteIndex).getVoters().size());
                        }
						voteAdapter.rebuild();

						if (voteId !=null){
							pendingScrollIndex = voteIds.indexOf(voteId);
							if (pendingScrollIndex != -1)
								voterRecycler.smoothScrollToPosition(voteAdapter.flatPositionOf(pendingScrollIndex) + voteItems.get(pendingScrollIndex).getVoters().size()+2);
						} else {
							pendingScrollIndex = -1;
						}
                        loadingView.setVisibility(View.GONE);
						// The data has just been filled in, so the selected tab's view is rebuilt
						// from it.
						if (participatedButton.isSelected()){
							showParticipants();
						} else if (notParticipatedButton.isSelected()){
							showNonParticipants();
						}
					}
				};

		RequestSender sender = new RequestSender(requireActivity(), resultListener,0,null);
		sender.sendList("_SCAMobile_GetVoterList", params, true);
	}

	/**
	 * One vote option, with its title, count, optional limit and the voters who chose it; equals
	 * compares only voteId.
	 */
	private class VoteItem {
		private int voteCount;
		private String voteLimit;
		private ArrayList<Voter> voters;
		private String title;
		private String voteId;

		VoteItem(){
			voters = new ArrayList<>();

		}

		public int getVoteCount() {
			return voteCount;
		}

		public String getVoteLimit() {
			return voteLimit;
		}

		public ArrayList<Voter> getVoters() {
			return voters;
		}

		public String getVoteId() {
			return voteId;
		}

		public String getTitle() {
			return title;
		}

		@Override
		public boolean equals(Object o) {
			return ((VoteItem)o)
					.getVoteId()
					.equals(voteId);
		}

		public void setVoteCount(int voteCount) {
			this.voteCount = voteCount;
		}

		public void setVoteLimit(String voteLimit) {
			this.voteLimit = voteLimit;
		}

		public void setVoters(ArrayList<Voter> voters) {
			this.voters = voters;
		}

		public void setVoteId(String voteId) {
			this.voteId = voteId;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	/**
	 * One eligible person; profileUrl is filled in the first time an adapter binds this voter.
	 */
	private class Voter {
		String profileUrl;
		String userName;
		String empSeq;

		public String getEmpSeq() {
			return empSeq;
		}

		public String getProfileUrl() {
			return profileUrl;
		}

		public String getUserName() {
			return userName;
		}

		public void setEmpSeq(String empSeq) {
			this.empSeq = empSeq;
		}

		public void setProfileUrl(String profileUrl) {
			this.profileUrl = profileUrl;
		}

		@Override
		public boolean equals(Object o) {
			return ((Voter)o).getEmpSeq().equals(empSeq);
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}
	}


	VoteAdapter voteAdapter;
	private ArrayList<Voter> voters;
	private ArrayList<String> voterIds;





	String voteId;
	int voteType;
	private String noticeId;

    /**
     * Resets the status bar background to white and removes this fragment with slide animations;
     * returns true in every case, including when the fragment is not added.
     */
    @Override
    public boolean onBackPressed() {
        if (isAdded()) {
			getView()
					.findViewById(R.id.statusBarSub)
					.setBackgroundColor(Color.WHITE);
            getParentFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.animator.slide_from_bottom, R.animator.push_to_bottom,
                            R.animator.slide_from_bottom, R.animator.push_to_bottom)
                    .remove(this)
                    .commit();
        }
        return true;
    }

    private class VoteAdapter
            extends SectionAdapter<
            VoteHeaderViewHolder,
            VoterViewHolder,
            VoteFooterViewHolder>{

        private ArrayList<VoteItem> groups;
        private Context context;

        VoteAdapter(Context context, ArrayList groups){
            this.context = context;
            this.groups = groups;
        }

        @Override
        protected int getSectionItemCount(int section) {
            return groups.get(section)
                    .getVoters()
                    .size();
        }

        @Override
        protected int getSectionCount() {
            return groups.size();
        }

        @Override
        protected boolean hasFooter(int section) {
            // Every section has a footer, which is why flatPositionOf counts two extra positions,
            // header and footer, per section.
            return true;
        }

        protected LayoutInflater getInflater (){
            return LayoutInflater.from(context);
        }

        /**
         * Sums voters plus two for each section before voteIndex: sections with 3 and 1 voters put
         * section 2 at (3+2)+(1+2) = 8.
         */
        int flatPositionOf(int voteIndex) {
            int result = 0;
            for (int i = 0; i < voteIndex; ++i) {
                result += (getSectionItemCount(i) + 2);
            }
            return result;

        }

        @Override
        protected void onBindItemViewHolder(VoterViewHolder holder, int section, int offset) {
            holder.itemView.measure(0, 0);
            holder.nameText.setText(groups.get(section).getVoters().get(offset).getUserName());

            // A voter with no employee sequence gets the default avatar; otherwise the thumbnail
            // URL is built once and kept on the Voter for later binds.
            if (groups.get(section).getVoters().get(offset).getEmpSeq() != null){
                if (groups.get(section).getVoters().get(offset).getProfileUrl() == null){
                    groups.get(section).getVoters().get(offset).setProfileUrl(PaperParser.getThumbnailUrl(groups.get(section).getVoters().get(offset).getEmpSeq()));
                }

                ImageLoader.with(context)
                        .load(groups.get(section).getVoters().get(offset).getProfileUrl())
                        .fitCenter()
                        .error(R.drawable.user)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(holder.avatar);
            } else {
                holder.avatar.setImageResource(R.drawable.user);
            }
        }

        @Override
        protected void onBindFooterViewHolder(VoteFooterViewHolder holder, int section) {
        }

        @Override
        protected void onBindHeaderViewHolder(VoteHeaderViewHolder holder, int section) {
            if (!isAdded()){
                return;
            }
            holder.title.setText(String.format("%s : ", groups.get(section).getTitle()));
            // A limit of null or "0" shows the count alone; otherwise it reads count/limit, so 3
            // votes with limit 5 show 3/5.
            if (groups.get(section).getVoteLimit() == null || groups.get(section).getVoteLimit().equals("0")) {
                holder.count.setText(String.valueOf(groups.get(section).getVoteCount()));
            } else {
                holder.count.setText(String.format("%s/%s", String.valueOf(groups.get(section).getVoteCount()), groups.get(section).getVoteLimit()));
            }
        }

        @Override
        protected VoterViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.voterlist_item_user_item, parent, false);

            return new VoterViewHolder(view);
        }

        @Override
        protected VoteFooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            View view = getInflater().inflate(R.layout.vote_list_footer, parent, false);

            return new VoteFooterViewHolder(view);
        }

        @Override
        protected VoteHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            View view = getInflater().inflate(R.layout.vote_item_header, parent, false);
            return new VoteHeaderViewHolder(view);
        }
    }

    /**
     * Shared by both adapters here, so voterlist_item_user_item and voter_item_non_participant
     * must both contain voter_item_dp and voter_item_name.
     */
    public static class VoterViewHolder
            extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView avatar;
        public VoterViewHolder(View view){
            super(view);
            avatar = (ImageView) view.findViewById(R.id.voter_item_dp);
            nameText = (TextView) view.findViewById(R.id.voter_item_name);
        }
    }

    private class VoteHeaderViewHolder
            extends RecyclerView.ViewHolder {
        TextView title;
        TextView count;
        public VoteHeaderViewHolder (View view){
            super(view);
            title = (TextView) view.findViewById(R.id.vote_item_txt);
            count = (TextView) view.findViewById(R.id.voter_item_count);
        }
    }

    private class VoteFooterViewHolder
            extends RecyclerView.ViewHolder {
        public VoteFooterViewHolder(View view){
            super(view);
        }
    }

    /**
     * A new grid manager is made on each call so the column count follows the current width, and
     * the section span lookup is attached to it.
     */
    void showParticipants(){
        if (!isAdded()){
			return;
		}
		emptyText.setVisibility(View.GONE);
		emptyImage.setVisibility(View.GONE);
        voterRecycler.setAdapter(voteAdapter);
        GridLayoutManager manager = new GridLayoutManager(requireActivity(), getColumnCount(), LinearLayoutManager.VERTICAL, false);
        manager.setSpanSizeLookup(new SectionSpanLookup(voteAdapter, manager));
		voterRecycler.setLayoutManager(manager);
	}

    /**
     * No request is sent: the non-voters are worked out locally each time as the voters whose
     * employee sequence is not in voterIds, in the same order as voters.
     */
    private void showNonParticipants(){
		if (!isAdded()) return;
        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation();

        ArrayList<Voter> noVoters = new ArrayList<>();
        NonParticipantAdapter adapter = new NonParticipantAdapter(requireActivity(), noVoters);
        nonParticipantAdapter = adapter;
        voterRecycler.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(requireActivity(), getColumnCount(), LinearLayoutManager.VERTICAL, false);
        voterRecycler.setLayoutManager(manager);

        for (int i = 0; i < voters.size(); ++i){
            if (voterIds.indexOf(voters.get(i).getEmpSeq()) == -1){
                // The loading view is hidden as soon as the first non-voter is found.
                loadingView.setVisibility(View.GONE);
                noVoters.add(voters.get(i));
                nonParticipantAdapter.notifyItemInserted(0);
            }

            // On the last voter, an empty result means everyone voted, so the empty image and text
            // are shown instead.
            if (i == voters.size() -1){
                if (noVoters.size() == 0){
                    loadingView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Grid of people who have not voted, reading the list showNonParticipants fills through its
     * shared reference.
     */
    private class NonParticipantAdapter
            extends RecyclerView.Adapter<VoterViewHolder> {

        private ArrayList<Voter> voters;
        private Context context;

        NonParticipantAdapter(Context context, ArrayList<Voter> voters){
            this.voters = voters;
            this.context = context;
        }

        @Override
        public void onBindViewHolder(VoterViewHolder holder, int position) {
            holder.nameText.setText(voters.get(position).getUserName());
            if (voters.get(position).getProfileUrl() == null){
                voters.get(position).setProfileUrl(PaperParser.getThumbnailUrl(voters.get(position).getEmpSeq()));
            }
            ImageLoader.with(context)
                    .load(voters.get(position).getProfileUrl())
                    .fitCenter()
                    .error(R.drawable.user)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(holder.avatar);
        }

        @Override
        public VoterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.voter_item_non_participant, parent, false);

            return new VoterViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return voters.size();
        }
    }

	/**
	 * Replaces the grid with a vertical list of remarks and requests them by company, current
	 * employee and notice; the reply fills remarkItems, which the new adapter shares.
	 */
	void loadRemarks(){
        if (!isAdded()){
			return;
		}
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation();

        ArrayList<RemarkAdapter.RemarkItem> remarkItems = new ArrayList<>();
        RemarkAdapter remarkAdapter = new RemarkAdapter(remarkItems, requireActivity());
        emptyText.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);

        LinearLayoutManager manager = new CustomLinearlayoutManager(requireActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        manager.setReverseLayout(false);
        voterRecycler.setLayoutManager(manager);
        voterRecycler.setAdapter(remarkAdapter);

		ArrayList<String> params = new ArrayList<>();

		params.add(PaperConstants.companySeq);
		params.add(PaperConstants.empSeq);
		params.add(noticeId);

		RequestSender.ResultListener listener = new RequestSender.ResultListener() {
			@Override
			public void onResult(DataSet.Database result, String requestId, String requestOption) {
				loadingView.setVisibility(View.GONE);
				// UpdateDate is read as UTC after its T separator is swapped for a space, then
				// written in the device time zone with the same pattern, so 09:30 UTC reads 18:30
				// on a device at UTC+9.
				SimpleDateFormat convertedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				convertedDate.setTimeZone(TimeZone.getDefault());

				SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

				for (DataSet.Row row: result.tables.get(0).rows){
					RemarkAdapter.RemarkItem item = new RemarkAdapter.RemarkItem();
					// A RemarksStatus of U marks the remark as modified, which adds the Modified
					// note after its date.
					item.setModified(row.getValueByColumn("RemarksStatus").equals("U"));
					item.setRemarks(row.getValueByColumn("Remarks"));
					item.setEmpSeq(row.getValueByColumn("EmpSeq"));
					item.setUserName(row.getValueByColumn("UserName"));
					try {
						// If the date fails to parse, the stack trace is printed and the remark is
						// still added, with a null date.
						item.setDate(convertedDate.format(originalFormat.parse(row.getValueByColumn("UpdateDate").replace("T", " "))));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					remarkItems.add(item);
				}
				remarkAdapter.notifyDataSetChanged();
			}
		};
        (new RequestSender(requireActivity(), listener, 0,null)).sendList("_SCAMobile_GetPaperRemarks", params, true);
	}

}
