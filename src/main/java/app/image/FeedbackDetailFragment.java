/*
 * Shows who gave feedback on one paper, grouped by reaction, with a count for each reaction and a
 * filterable list of users. onCreateView reads the paper id and mode flags from the arguments,
 * starts loadFeedback, and wires six filter buttons, a back button and a drag gesture. When the
 * request returns, the per-user scores and entries are stored and applyFilter(0) fills the shared
 * feedbackItems list that FeedbackUserAdapter displays. A filter tap goes through selectFilter,
 * which moves the selected state and highlight color before running applyFilter again.
 */
package app.image;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import config.PaperConstants;
import app.login.RequestSender;
import app.model.SearchResult;
import app.model.SelectOption;
import app.model2.DataSet;
import util.KeyboardUtil;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.lanleto.everwork.R;

public class FeedbackDetailFragment extends Fragment implements View.OnClickListener, BackPressHandler {
	/**
	 * Opaque black in ARGB, used for the count labels of filters that are not selected;
	 * highlightColor, opaque red, marks the selected filter's count.
	 */
	private static int normalColor = 0xFF000000;
	private static int highlightColor = 0xFFff0000;
	private String paperId;

	private TextView goCountView, checkCountView, goodCountView, celebrateCountView,
					sadCountView, allCountView;

	/**
	 * View id of the filter button that is currently selected; selectFilter reads it to deselect
	 * and recolor the previous filter before overwriting it. It starts as feedback_all.
	 */
	private int selectedFilterId;

	private RecyclerView feedbackRecycler;
	private FeedbackUserAdapter feedbackAdapter;
	/**
	 * Both maps use the same user key and stay null until a load succeeds: feedbackEntries holds
	 * the row shown for each user, feedbackCounts that user's score, where 1 to 5 mean good,
	 * check, celebrate, sad and go.
	 */
	private HashMap<String, SelectOption> feedbackEntries;
	private HashMap<String, Integer> feedbackCounts;

	/**
	 * The same list object is handed to FeedbackUserAdapter, so applyFilter edits the adapter's
	 * data in place and must notify it of every change.
	 */
	private ArrayList<SelectOption> feedbackItems = new ArrayList<SelectOption>();

	/**
	 * isDetail keeps onDestroyView from unlocking the drawer; isArchived picks which feedback
	 * procedure loadFeedback calls.
	 */
	private boolean isDetail;
	private boolean isArchived;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		KeyboardUtil.setupKeyboardHiding(requireActivity(), container);
		Bundle bundle = getArguments();
		// getArguments must not return null here; paperId becomes the third argument of the
		// feedback request.
		paperId = bundle.getString("paperId");
		isDetail = bundle.getBoolean("IsDetail", false);
		isArchived = bundle.getBoolean("IsArchived", false);

		loadFeedback();

		DrawerLayout drawerLayout = requireActivity().findViewById(R.id.drawer_layout);
		// The drawer is locked here and unlocked again in onDestroyView, except in detail mode.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		View view = inflater.inflate(R.layout.fragment_feedback_detail, container, false);

		if (Build.VERSION.SDK_INT < 23) {
			view.findViewById(R.id.statusBarSub).setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.ylw_lightgreen_color_transparency));
		}

		// Dragging the gesture area moves the whole page; releasing far enough to the right closes it.
		view.findViewById(R.id.gestureView).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// event.getX is relative to the gesture view, so each move event shifts the page
				// by the finger's offset inside that view.
				float dX = event.getX();

				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_UP:
						// The threshold is three widths of the gesture view: with a 20 px wide
						// view, releasing with the page at x 59 animates it back to its layout
						// position, and at x 60 or more the page closes through onBackPressed.
						if (view.getX() < v.getWidth() * 3) {
							view.animate().translationX(0).start();
						} else {
							onBackPressed();
						}
						break;
					case MotionEvent.ACTION_MOVE:
						view.setX(view.getX() + dX);
						break;
				}
				// Returning true consumes the event, so the view keeps receiving the later MOVE
				// and UP events of the same gesture.
				return true;
			}
		});

		allCountView = view.findViewById(R.id.feedback_all_count);
		goodCountView = view.findViewById(R.id.feedback_good_count);
		checkCountView = view.findViewById(R.id.feedback_check_count);
		celebrateCountView = view.findViewById(R.id.feedback_celebrate_count);
		sadCountView = view.findViewById(R.id.feedback_sad_count);
		goCountView = view.findViewById(R.id.feedback_go_count);

		view.findViewById(R.id.feedback_all).setOnClickListener(this);
		view.findViewById(R.id.feedback_good).setOnClickListener(this);
		view.findViewById(R.id.feedback_check).setOnClickListener(this);
		view.findViewById(R.id.feedback_celebrate).setOnClickListener(this);
		view.findViewById(R.id.feedback_sad).setOnClickListener(this);
		view.findViewById(R.id.feedback_go).setOnClickListener(this);

		view.findViewById(R.id.feedback_back_btn).setOnClickListener(this);

		feedbackRecycler = view.findViewById(R.id.feedback_item_recycler);
		LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false);
		feedbackRecycler.setLayoutManager(layoutManager);
		feedbackAdapter = new FeedbackUserAdapter(feedbackItems);
		feedbackRecycler.setAdapter(feedbackAdapter);

		// Starts with the all filter selected and highlighted so the screen matches
		// selectedFilterId; a later tap on another filter deselects and recolors it.
		view.findViewById(R.id.feedback_all).setSelected(true);
		selectedFilterId = R.id.feedback_all;
		allCountView.setTextColor(highlightColor);

		return view;
	}

	@Override
	public void onDestroyView() {
		if (!isDetail) {
			KeyboardUtil.clearKeyboardHiding(requireActivity(), requireActivity().findViewById(R.id.addcreate));

			DrawerLayout drawerLayout = requireActivity().findViewById(R.id.drawer_layout);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}

		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		int filter;

		// Each filter button maps to the score it shows: go 5, sad 4, celebrate 3, check 2, good
		// 1, and all 0, which matches every score. Any other id is ignored.
		switch (view.getId()) {
			case R.id.feedback_back_btn:
				// Back removes this fragment with slide-to-bottom animations and then pops the top
				// back-stack entry.
				getParentFragmentManager().beginTransaction()
								.setCustomAnimations(R.animator.slide_from_bottom, R.animator.push_to_bottom,
												R.animator.slide_from_bottom, R.animator.push_to_bottom)
								.remove(this)
								.commit();

				getParentFragmentManager().popBackStack();
				return;
			case R.id.feedback_go:
				filter = 5;
				break;
			case R.id.feedback_sad:
				filter = 4;
				break;
			case R.id.feedback_celebrate:
				filter = 3;
				break;
			case R.id.feedback_check:
				filter = 2;
				break;
			case R.id.feedback_good:
				filter = 1;
				break;
			case R.id.feedback_all:
				filter = 0;
				break;
			default:
				return;
		}

		selectFilter(view, filter);
	}

	/**
	 * Rebuilds the list and all six counts from feedbackCounts. The all count is the number of
	 * users, so a score outside 1 to 5 is counted only there. Example: scores {a:1, b:3, c:1} with
	 * filter 1 give all 3, good 2 and celebrate 1, and list a and c. If nothing has loaded yet,
	 * the list is only cleared and the labels keep their text.
	 */
	void applyFilter(int filter) {
		feedbackItems.clear();
		// Notifying right after the clear keeps the adapter's item count in step with the list
		// before the inserts below.
		feedbackAdapter.notifyDataSetChanged();

		if (feedbackCounts != null) {
			int allCount = feedbackCounts.size();
			int greatCount = 0, checkCount = 0, celebrateCount = 0, sadCount = 0, goCount = 0;

			for (String paperKey : feedbackCounts.keySet()) {
				int scoreValue = new BigDecimal(feedbackCounts.get(paperKey)).intValueExact();

				// Counting runs for every user before the filter check, so the labels always show
				// totals whatever filter is active.
				switch (scoreValue) {
					case 1:
						greatCount++;
						break;
					case 2:
						checkCount++;
						break;
					case 3:
						celebrateCount++;
						break;
					case 4:
						sadCount++;
						break;
					case 5:
						goCount++;
						break;
				}

				if (filter != 0 && filter != scoreValue) {
					continue;
				}

				// Each match goes to the front, so the list shows users in reverse HashMap
				// iteration order, which the map does not define.
				prependItem(paperKey);
			}

			allCountView.setText(String.valueOf(allCount));
			goodCountView.setText(String.valueOf(greatCount));
			checkCountView.setText(String.valueOf(checkCount));
			celebrateCountView.setText(String.valueOf(celebrateCount));
			sadCountView.setText(String.valueOf(sadCount));
			goCountView.setText(String.valueOf(goCount));
		}
	}

	/**
	 * Looks up the user's entry, relabels it with the "me" string when its id is the current
	 * employee's, and inserts it at position 0 with a matching notify. The relabel changes the
	 * stored SelectOption, so it carries over to later filters.
	 */
	private void prependItem(String paperKey) {
		SelectOption item = feedbackEntries.get(paperKey);

		if (item.getId().equals(PaperConstants.empSeq)) {
			item.setCode(getString(R.string.me));
		}

		feedbackItems.add(0, item);
		feedbackAdapter.notifyItemInserted(0);
	}

	public class FeedbackUserViewHolder extends RecyclerView.ViewHolder {
		ImageView avatarView;
		TextView usernameView;

		public FeedbackUserViewHolder(View itemView) {
			super(itemView);
			usernameView = itemView.findViewById(R.id.feedback_username);
			avatarView = itemView.findViewById(R.id.feedback_userdp);
		}
	}

	/**
	 * Shows the fragment's feedbackItems list without copying it, so it sees each change once the
	 * fragment notifies.
	 */
	public class FeedbackUserAdapter extends RecyclerView.Adapter<FeedbackUserViewHolder> {
		private ArrayList<SelectOption> items;

		/**
		 * Width and height in pixels passed to override for every avatar load.
		 */
		private int w = 150;

		FeedbackUserAdapter(ArrayList<SelectOption> items) {
			this.items = items;
		}

		@Override
		public void onBindViewHolder(FeedbackUserViewHolder holder, int position) {
			// The title field holds the avatar URL. When it is null, the thumbnail URL is derived
			// from the user id and stored back on the item so later binds skip that step; an empty
			// or still-null URL shows the default user drawable instead.
			String avatarUrl = items.get(position).getTitle();

			if (avatarUrl == null) {
				items.get(position).setTitle(PaperParser.getThumbnailUrl(items.get(position).getId()));

				avatarUrl = items.get(position).getTitle();
			}

			if (avatarUrl != null && !avatarUrl.isEmpty()) {
				// Loads the avatar at 150 by 150 pixels and falls back to the user drawable if the
				// load fails.
				ImageLoader.with(holder.avatarView.getContext())
								.load(avatarUrl)
								.error(R.drawable.user)
								.dontTransform()
								.fitCenter()
								.override(w, w)
								.into(holder.avatarView);
			} else {
				holder.avatarView.setImageResource(R.drawable.user);
			}

			holder.usernameView.setText(items.get(position).getCode());
		}

		@Override
		public FeedbackUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new FeedbackUserViewHolder(LayoutInflater.from(parent.getContext()).
							inflate(R.layout.feedback_result_info_item, parent, false));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}

	/**
	 * Requests feedback for paperId with the company, employee and paper id as arguments, in that
	 * order, and calls the archived procedure when isArchived is set. It does nothing when the
	 * fragment is not attached.
	 */
	void loadFeedback() {
		if (!isAdded()) {
			return;
		}

		ArrayList<String> filterArgs = new ArrayList<String>();

		filterArgs.add(PaperConstants.companySeq);
		filterArgs.add(PaperConstants.empSeq);
		filterArgs.add(paperId);

		RequestSender.ResultListener listener = new RequestSender.ResultListener() {
			@Override
			public void onResult(DataSet.Database searchResult, String info, String detail) {
				// The callback can arrive after the fragment has been detached, so it checks again
				// before touching views or resources.
				if (!isAdded()) {
					return;
				}
				// Success needs at least one row in the first table and no error-message column,
				// and only the first row is parsed. Anything else shows a generic error toast.
				if (searchResult.tables.get(0).rows.size() > 0
								&& searchResult.tables.get(0).columns.getColumn(getString(R.string.error_msg_column)) == null) {

					SearchResult paper = PaperParser.paperFromRecord(searchResult.tables.get(0).rows.get(0));
					feedbackCounts = paper.getScores();
					feedbackEntries = paper.getTags();

					applyFilter(0);
				} else {
					Toast.makeText(requireActivity(), R.string.error_generic, Toast.LENGTH_SHORT).show();
				}
			}
		};

		RequestSender requester = new RequestSender(requireActivity(), listener, 0, null);
		requester.sendList(isArchived ? "_SCAMobile_GetArchivedPaperFeedbacks" : "_SCAMobile_GetPaperWithFeedback", filterArgs, true);
	}

	/**
	 * Marks the view selected and highlights its count. If it differs from the previous filter, it
	 * then deselects that button and resets its count color. selectedFilterId must still hold the
	 * old id during the reset, so it is updated only afterwards, just before applyFilter rebuilds
	 * the list.
	 */
	void selectFilter(View view, int filterValue) {
		view.setSelected(true);
		// Tapping the filter that is already selected leaves it selected instead of toggling it
		// off.
		if(selectedFilterId != view.getId() && getView().findViewById(selectedFilterId) != null) {
			getView().findViewById(selectedFilterId).setSelected(false);
		}

		TextView countView = null;
		switch (filterValue) {
			case 5:
				countView = goCountView;
				break;
			case 4:
				countView = sadCountView;
				break;
			case 3:
				countView = celebrateCountView;
				break;
			case 2:
				countView = checkCountView;
				break;
			case 1:
				countView = goodCountView;
				break;
			case 0:
				countView = allCountView;
				break;
		}
		if (countView != null) {
			countView.setTextColor(highlightColor);
		}

		if(view.getId() != selectedFilterId) { // reset previously selected color.
			countView = null;
			switch (selectedFilterId) {
				case R.id.feedback_go:
					countView = goCountView;
					break;
				case R.id.feedback_sad:
					countView = sadCountView;
					break;
				case R.id.feedback_celebrate:
					countView = celebrateCountView;
					break;
				case R.id.feedback_check:
					countView = checkCountView;
					break;
				case R.id.feedback_good:
					countView = goodCountView;
					break;
				case R.id.feedback_all:
					countView = allCountView;
					break;
			}
			if (countView != null) {
				countView.setTextColor(normalColor);
			}
		}

		selectedFilterId = view.getId();
		applyFilter(filterValue);
	}

	@Override
	public boolean onBackPressed() {
		// Slides the page off to the right by its full width while removing the fragment, and
		// always returns true.
		View view = getView();
		view.animate().translationX(view.getWidth()).start();
		getParentFragmentManager().beginTransaction()
						.setCustomAnimations(R.animator.enter_from_right, R.animator.none,
										R.animator.enter_from_right, R.animator.none)
						.remove(this)
						.commit();

		return true;
	}
}
