/*
 * Shows a news feed as a vertical list of papers, with a horizontal strip of pinned papers above
 * it, and keeps both lists in step with server results and local broadcasts. Feed data lives in
 * two parallel lists, papers and paperIds, which every loader and receiver updates together before
 * notifying FeedAdapter at positions shifted by its header count. onCreateView builds the views,
 * wires the scroll, tab, search and button listeners, and starts the hashtag, pinned-paper and
 * unread-count requests. The two broadcast receivers it creates are registered only between
 * onResume and onPause. Scrolling drives the collapsing header photo, the drop-down banner, the
 * floating menu button, paging and the seen-paper report, while taps open create, search and
 * detail fragments in the addcreate container.
 */
package kr.co.lanleto.companity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import app.callback.OnValueChangedListener;
import app.common.AppUtils;
import app.config.SessionInfo;
import app.image.BackPressHandler;
import app.image.FeedbackDetailFragment;
import app.image.PaperListAdapter;
import app.image.PaperListener;
import app.image.PaperParser;
import app.login.RequestSender;
import app.model.SearchResult;
import app.model2.DataSet;
import config.PaperConstants;
import util.KeyboardUtil;
import app.util.PreferenceStore;
import kr.co.lanleto.companity.Vote.VoteCreateFragment;
import kr.co.lanleto.everwork.R;

/**
 * Both adapters get this fragment as their PaperListener, so their callbacks come back to
 * onPaperUpdated and onPaperSelected. As BackPressHandler it lets a back press close an open
 * floating menu first.
 */
public class NewsFeedFragment extends Fragment implements PaperListener, BackPressHandler {
  private RecyclerView feedRecycler;
  RecyclerView fixedPaperRecycler;
  private Button newPaperButton;
  private View toolbarContainer, statusBarFade;
  private FloatingActionButton menuFab;
  private ViewGroup dropDownBanner;
  private ToggleButton basicTab, listTab;
  OnValueChangedListener activityListener;
  private FeedAdapter paperAdapter;
  PaperListAdapter fixedPaperAdapter;
  private EditText searchEdit;
  private RecyclerView hashSearchList;
  /**
   * True while the drop-down banner with the toolbar and search field is slid into view. Each
   * reveal path checks it first, so the slide-in animation starts only once, and the scroll
   * listener clears it when the banner is pushed back up.
   */
  private boolean bannerShown = false;

  private View fabLayout;
  boolean fabOpen = false;

  /**
   * newsFilter holds the spinner position, 0 to 4, used for each load; 4 switches to the
   * hidden-papers request. photoHeight is the full header photo height in pixels, and
   * scrollThreshold is that height minus the stretch height, so photoHeight minus scrollThreshold
   * equals the stretch height.
   */
  private int newsFilter, photoHeight, scrollThreshold;
  /**
   * paperIds mirrors papers by index: each add, remove and clear on one list is made on the other
   * at the same index, so paperIds.indexOf gives a paper's position in papers. Adapter positions
   * are these indices plus paperAdapter.getHeaderCount().
   */
  private ArrayList<String> paperIds = new ArrayList<>();
  private ArrayList<SearchResult> papers = new ArrayList<>();
  /**
   * Papers shown in the horizontal pinned strip. Unlike the feed, entries here are found with
   * indexOf on the SearchResult itself, so matching depends on SearchResult's equals.
   */
  private ArrayList<SearchResult> pinnedPapers = new ArrayList<>();
  private String userId;
  private DrawerLayout drawerLayout;
  private BroadcastReceiver updateReceiver, paperReceiver;
  /**
   * Unread total, taken from the badge broadcast or the unread-count request, and lowered by one
   * for each paper the seen report confirms.
   */
  private int unreadCount = 0;
  /**
   * Date of the last loaded paper in the server's UTC format, sent as the paging cursor; an empty
   * string asks for the list from the start.
   */
  private String lastPaperDate = "";
  private MenuListener menuListener;
  private ArrayList<String> hashList;
  private HashtagSuggestionAdapter2 hashAdapter;
  /**
   * True only while the user is dragging the feed, as set by onScrollStateChanged; the tab
   * listener skips its layout transition in that state.
   */
  private boolean isScrolling;

  /**
   * statusBarFade and feedRecycler are set in onCreateView, so this must run after it. The posted block sets
   * the status-bar height and toolbar padding later on the UI thread.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // status bar
    statusBarFade.setVisibility(View.INVISIBLE);
    feedRecycler.post(new Runnable() {
      @Override
      public void run() {
        if (!isAdded())
          return;
        int statusBarHeight = KeyboardUtil.getStatusBarHeight(requireActivity());
        statusBarFade.getLayoutParams().height = statusBarHeight;
        View toolbarParent = getView().findViewById(R.id.toolbar_parent);
        toolbarParent.setPadding(0, statusBarHeight, 0, 0);
      }
    });

    // Whatever requireActivity() returns must implement OnValueChangedListener, or this cast throws
    // ClassCastException.
    activityListener = (OnValueChangedListener) requireActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    AppUtils.applyTextScale(requireActivity());
    AppUtils.applyColorTheme(requireActivity());
    // Handles the counter broadcast. The badge extra becomes unreadCount and caps the shared
    // new-paper count, so a count of 5 with a badge of 3 drops to 3. With UpdateCounter set and a
    // positive count, the new-paper button and the banner are shown. Otherwise, when any fragment
    // sits in the addcreate container, the message in RemoteMsg is shown as a notification
    // instead.
    updateReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        unreadCount = intent.getIntExtra("badge", 0);
        if (PaperConstants.newPaperCount > unreadCount)
          PaperConstants.newPaperCount = unreadCount;
        if (intent.getBooleanExtra("UpdateCounter", false) && PaperConstants.newPaperCount > 0) {
          newPaperButton.setVisibility(View.VISIBLE);
          newPaperButton.setText(getString(R.string.new_paper, String.valueOf(PaperConstants.newPaperCount)));
          if (!bannerShown) {
            dropDownBanner.setY(-dropDownBanner.getHeight());
            dropDownBanner.setVisibility(View.VISIBLE);
            dropDownBanner.animate().translationY(0);
            toolbarContainer.animate().alpha(1);
            searchEdit.setVisibility(View.VISIBLE);
            bannerShown = true;
          }
        } else if (getParentFragmentManager().findFragmentById(R.id.addcreate) != null)
          PaperParser.showNotification(requireActivity(),
                  (com.google.firebase.messaging.RemoteMessage) intent.getExtras().getParcelable("RemoteMsg"));
      }
    };
    // Applies single-paper changes from the paper broadcast to both lists without reloading. Most
    // action codes change a list only when the paper is already in it. Papers are located by id in
    // paperIds and by equality in pinnedPapers, and each change is followed by a notify call at
    // the header-shifted position.
    paperReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        SearchResult paper = (SearchResult) intent.getSerializableExtra(PaperConstants.EXTRA_PAPER);
        // A broadcast without a paper extra is ignored, so every case below can use paper without
        // a null check.
        if (paper == null)
          return;
        int index, pinnedIndex;
        switch (intent.getIntExtra(PaperConstants.EXTRA_ACTION, 0)) {
          case 103:
            // Inserts at the top of the feed only for filters 0 and 3, or for filter 2 when the
            // paper is locked; with any other filter the paper is not added. The inserted item's
            // adapter position equals the header count, and the feed scrolls there to show it.
            if (newsFilter == 0 || newsFilter == 3 || (newsFilter == 2 && paper.isLocked())) {
              papers.add(0, paper);
              paperIds.add(0, paper.getId());
              paperAdapter.notifyItemInserted(paperAdapter.getHeaderCount());
              feedRecycler.scrollToPosition(paperAdapter.getHeaderCount());
            }
            break;
          case 101:
            // Moves an existing feed entry to the top: it is removed at its old position and
            // reinserted at index 0, so a paper at index 4 with one header goes from adapter
            // position 5 to 1. A pinned copy, if any, is replaced in place whether or not the
            // paper was in the feed.
            index = paperIds.indexOf(paper.getId());
            if (index != -1) {
              papers.remove(index);
              paperIds.remove(index);
              paperAdapter.notifyItemRemoved(index + paperAdapter.getHeaderCount());
              papers.add(0, paper);
              paperIds.add(0, paper.getId());
              paperAdapter.notifyItemInserted(paperAdapter.getHeaderCount());
              feedRecycler.smoothScrollToPosition(paperAdapter.getHeaderCount());
            }
            pinnedIndex = pinnedPapers.indexOf(paper);
            if (pinnedIndex != -1) {
              pinnedPapers.set(pinnedIndex, paper);
              fixedPaperAdapter.notifyItemChanged(pinnedIndex);
            }
            break;
          case 104:
            updatePaper(paper);
            break;
          case 102:
            // Removes the paper from the feed. The pinned strip is checked only inside this
            // branch, so a paper that is pinned but not in the current feed stays pinned.
            index = paperIds.indexOf(paper.getId());
            if (index != -1) {
              papers.remove(index);
              paperIds.remove(index);
              paperAdapter.notifyItemRemoved(index + paperAdapter.getHeaderCount());
              pinnedIndex = pinnedPapers.indexOf(paper);
              if (pinnedIndex != -1) {
                pinnedPapers.remove(paper);
                fixedPaperAdapter.notifyItemRemoved(pinnedIndex);
              }
            }
            break;
          case 105:
            // A paper that is not in this list (one unhidden from a search, say) leaves it as it is.
            if (paperIds.indexOf(paper.getId()) == -1)
              break;
            hidePaper(paper.getId(), paper.isActive());
            break;
          case 106:
            // Replaces the feed entry in place, so the adapter rebinds only that row; the pinned
            // strip is not touched.
            index = paperIds.indexOf(paper.getId());
            if (index != -1) {
              papers.set(index, paper);
              paperAdapter.notifyItemChanged(index + paperAdapter.getHeaderCount());
            }
            break;
          case 107:
            // The same in-place replacement as the case above, under a separate action code.
            index = paperIds.indexOf(paper.getId());
            if (index != -1) {
              papers.set(index, paper);
              paperAdapter.notifyItemChanged(index + paperAdapter.getHeaderCount());
            }
            break;
        }
      }
    };
    PaperParser.setContext(requireActivity());
    drawerLayout = requireActivity().findViewById(R.id.drawer_layout);
    PreferenceStore store = new PreferenceStore(requireActivity());
    // These session values go into static PaperConstants fields that loadPapers, loadPinnedPapers
    // and markPapersSeen later send as request arguments, so the assignments must come before
    // those calls.
    PaperConstants.fileServiceUrl = store.getString("FileServiceUrl", "");
    PaperConstants.empSeq = String.valueOf(SessionInfo.empSeq);
    PaperConstants.companySeq = String.valueOf(SessionInfo.companySeq);
    userId = String.valueOf(SessionInfo.empSeq);
    photoHeight = (int) getResources().getDimension(R.dimen.companity_photos);
    // getDimension returns pixels as a float, and the casts truncate. With a photo height of 600
    // and a stretch height of 200, scrollThreshold is 400.
    scrollThreshold = (int) (photoHeight - getResources().getDimension(R.dimen.companity_photo_stretch_height));
    View rootView = inflater.inflate(R.layout.companity_fragment_news_feed, container, false);
    newPaperButton = rootView.findViewById(R.id.newPaperText);
    newPaperButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The new-paper button reloads the current filter as a refresh (updateSet 2), which also
        // clears the new-paper count and hides this button.
        loadPapers(newsFilter, 2);
      }
    });
    fabLayout = rootView.findViewById(R.id.floating_button_layout);
    dropDownBanner = rootView.findViewById(R.id.dropDownBanner);
    toolbarContainer = rootView.findViewById(R.id.toolbar_container);
    statusBarFade = rootView.findViewById(R.id.statusbar_fade);
    menuFab = rootView.findViewById(R.id.menu_fab);
    Spinner newsSpinner = rootView.findViewById(R.id.newsfeed_option_spinner);
    String[] spinnerOptions = requireActivity().getResources().getStringArray(R.array.newsfeed_spinner_options);
    newsSpinner.setAdapter(new ArrayAdapter<>(requireActivity(), R.layout.companity_spinner_item, spinnerOptions));
    // fixed papers
    fixedPaperRecycler = rootView.findViewById(R.id.fixed_paper_recycler);
    fixedPaperRecycler.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false));
    // The pinned strip lays out horizontally, and its adapter gets this fragment as listener, so
    // its callbacks reach this fragment's PaperListener methods.
    fixedPaperAdapter = new PaperListAdapter(requireActivity(), pinnedPapers, userId, this);
    fixedPaperRecycler.setAdapter(fixedPaperAdapter);
    // feed
    feedRecycler = rootView.findViewById(R.id.feedRecycler);
    LinearLayoutManager feedLayoutManager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL,
            false);
    feedRecycler.setLayoutManager(feedLayoutManager);
    menuFab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onFabClick(view);
      }
    });
    // Each sub-button of the floating menu opens one create fragment; each of those methods also
    // closes the menu.
    fabLayout.findViewById(R.id.noticeFab).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openNoticeCreate(v);
      }
    });
    fabLayout.findViewById(R.id.voteFab).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openVoteCreate(v);
      }
    });
    fabLayout.findViewById(R.id.scheduleFab).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openNewPostFragment(v);
      }
    });
    // The profile buttons stay visible only when the stored IsUseOrgChart value is "1"; any other
    // value, or a missing one (default "0"), hides both.
    boolean useOrgChart = store.getString("IsUseOrgChart", "0").equals("1");
    View profileButton = rootView.findViewById(R.id.toolbar_profile);
    View profileButtonW = rootView.findViewById(R.id.toolbar_profile_w);
    if (useOrgChart) {
      profileButtonW.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
      });
    } else {
      profileButton.setVisibility(View.GONE);
      profileButtonW.setVisibility(View.GONE);
    }
    // Feed adapter callbacks: animating a pinned item into the strip, and opening the reactions
    // screen.
    FeedAdapter.FeedActionListener actionListener = new FeedAdapter.FeedActionListener() {
      @Override
      public void onPaperPinned(final int position, int feedItemHeight, final ConstraintLayout ft,
                                 final androidx.constraintlayout.widget.ConstraintSet cs) {
        Activity parentActivity = requireActivity();
        // position the copied item in the overlay on top while animating
        ft.setX(0);
        // ft is a copy of the pinned row. It starts at the feed's top plus the offset the adapter
        // passes as feedItemHeight, and is moved into the activity's animateOnTop overlay so it
        // can travel above the feed.
        ft.setY(NewsFeedFragment.this.feedRecycler.getY() + feedItemHeight);
        final FrameLayout container = parentActivity.findViewById(R.id.animateOnTop);
        // Clearing first leaves only one animated copy in the overlay at a time.
        container.removeAllViews();
        container.addView(ft);
        // Runs on a later UI-thread pass, after the copy has been added to the overlay, and first
        // reveals the banner if it is hidden.
        container.post(new Runnable() {
          @Override
          public void run() {
            if (!bannerShown) {
              dropDownBanner.setY(-dropDownBanner.getHeight());
              dropDownBanner.setVisibility(View.VISIBLE);
              dropDownBanner.animate().translationY(0);
              toolbarContainer.animate().alpha(1);
              searchEdit.setVisibility(View.VISIBLE);
              bannerShown = true;
            }
            final TextView user = ft.findViewById(R.id.userName);
            final TextView msg = ft.findViewById(R.id.textContent);
            TransitionSet transitionSet = new AutoTransition();
            // Both the end and the cancel callback empty the overlay, so the copy is removed
            // however the transition finishes.
            transitionSet.addListener(new Transition.TransitionListener() {
              @Override
              public void onTransitionEnd(Transition transition) {
                container.removeAllViews();
              }

              @Override
              public void onTransitionStart(Transition transition) {
              }

              @Override
              public void onTransitionPause(Transition transition) {
              }

              @Override
              public void onTransitionResume(Transition transition) {
              }

              @Override
              public void onTransitionCancel(Transition transition) {
                container.removeAllViews();
              }
            });
            // The delayed transition animates the layout changes made to ft after this call: the
            // ConstraintSet, text sizes, colors and box size below. The translation to the strip's
            // x and y runs at the same time for 250 ms. Only when it ends does the strip scroll to
            // its first item and the copy take the fixed-post background.
            TransitionManager.beginDelayedTransition(ft, transitionSet);
            // move the copy onto the fixed paper list, then style it as a fixed post
            ft.animate().translationY(fixedPaperRecycler.getY()).translationX(fixedPaperRecycler.getX()).
                    setDuration(250).withEndAction(new Runnable() {
              @Override
              public void run() {
                fixedPaperRecycler.smoothScrollToPosition(0);
                ft.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
                ft.setBackgroundResource(R.drawable.companity_fixed_post_bg);
              }
            }).start();
            cs.applyTo(ft);
            user.setTextSize(0, (int) getResources().getDimension(R.dimen.fixed_post_sender_txt));
            msg.setTextSize(0, (int) getResources().getDimension(R.dimen.fixed_post_msg_notice));
            user.setTextColor(androidx.core.content.ContextCompat.getColor(ft.getContext(), R.color.fixed_paper_name_color));
            msg.setTextColor(Color.BLACK);
            msg.setMaxLines(1);
            user.setMaxWidth((int) getResources().getDimension(R.dimen.fixed_box_from_max));
            // The copy ends with the strip's height and the fixed-box width.
            ft.getLayoutParams().height = fixedPaperRecycler.getHeight();
            ft.getLayoutParams().width = (int) getResources().getDimension(R.dimen.fixed_box_width);
          }
        });
      }

      @Override
      public void onReactionsRequested(String paperId) {
        // The reactions screen is added only when neither it nor the paper detail is already the
        // fragment in addcreate, so repeated taps do not stack copies.
        Fragment current = requireActivity().getSupportFragmentManager().findFragmentById(R.id.addcreate);
        if (!(current instanceof FeedbackDetailFragment) && !(current instanceof PaperDetailFragment)) {
          FeedbackDetailFragment fragment = new FeedbackDetailFragment();
          Bundle bundle = new Bundle();
          bundle.putString("paperId", paperId);
          fragment.setArguments(bundle);
          requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.enter_from_right, R.animator.exit_from_right, R.animator.enter_from_right,
                  R.animator.exit_from_right).add(R.id.addcreate, fragment).commit();
        }
      }
    };
    // Only the shorter side of the default display, in pixels, is passed to the adapter.
    DisplayMetrics display = new DisplayMetrics();
    requireActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
    paperAdapter = new FeedAdapter(requireActivity(), actionListener, this, papers,
            paperIds, userId, 0,
            Math.min(display.widthPixels, display.heightPixels), null, feedLayoutManager);
    // On a first creation basicTab is still null here, so expanded text is the default; a saved
    // state overrides it with the mode stored by onSaveInstanceState.
    boolean isBasic = (basicTab == null || basicTab.isChecked());
    if (savedInstanceState != null)
      isBasic = savedInstanceState.getBoolean("isBasic");
    paperAdapter.setTextExpanded(isBasic);
    feedRecycler.setAdapter(paperAdapter);
    // keep off-screen item views cached
    feedRecycler.setItemViewCacheSize(5);

    final SwipeRefreshLayout swipeRefresh = rootView.findViewById(R.id.swiperefresh);
    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // The refresh indicator is turned off at once rather than when the requests return. The
        // feed then reloads as a refresh, and the pinned strip is cleared and fetched again.
        swipeRefresh.setRefreshing(false);
        loadPapers(newsFilter, 2);
        loadPinnedPapers();
      }
    });
    newsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> spinner, View view, int item, long id) {
        // Only positions 0 to 4 change the filter. A new filter resets the paging cursor and does
        // a fresh load (updateSet 0), which replaces the list rather than appending to it.
        if (item == 0 || item == 1 || item == 2 || item == 3 || item == 4) {
          newsFilter = item;
          KeyboardUtil.hideKeyboard(requireActivity());
          lastPaperDate = "";
          loadPapers(item, 0);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> spinner) {
      }
    });
    feedRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // This equals the stretch height, since scrollThreshold is photoHeight minus it; with 600
        // and 400 it is 200.
        int evenPostAppearance = photoHeight - scrollThreshold;
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          // When scrolling stops, the papers the adapter reports as unread are sent as one seen
          // report. Each id still in paperIds adds a Seen element with the id and the paper's
          // timestamp in UTC with milliseconds. Ids no longer in the feed are skipped, and the
          // list the adapter returned is cleared afterwards.
          ArrayList<String> idsToSet = paperAdapter.getUnreadIds();
          if (idsToSet.size() > 0) {
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            StringBuilder paperSeenXml = new StringBuilder();
            for (String paperId : idsToSet) {
              int indexPaperSeen = paperIds.indexOf(paperId);
              if (indexPaperSeen != -1) {
                paperSeenXml.append("<Seen><PaperId>").append(paperId).append("</PaperId><UpdateTime>").
                        append(utcFormat.format(new Date(papers.get(indexPaperSeen).getTimestamp())))
                        .append("</UpdateTime></Seen>");
              }
            }
            idsToSet.clear();
            markPapersSeen(paperSeenXml.toString());
          }
          // Snaps a resting offset that lies inside the stretch zone to the zone's end, if the
          // list can scroll that far. With a zone of 200 and an offset of 50 it scrolls by 150. An
          // offset of 250, or a list whose scroll range minus extent is 200 or less, is left
          // alone.
          if (feedRecycler.computeVerticalScrollOffset() < evenPostAppearance
                  && feedRecycler.computeVerticalScrollRange()
                  - feedRecycler.computeVerticalScrollExtent() > evenPostAppearance)
            feedRecycler.smoothScrollBy(0, evenPostAppearance - feedRecycler.computeVerticalScrollOffset());
        }
        // isScrolling is true only in the dragging state; settling and idle both clear it.
        isScrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING;
        // firstPos holds the item count. The check below compares the count minus one with the
        // last visible position, which holds when the final item is on screen.
        int firstPos = feedLayoutManager.getItemCount();
        int lastPos = feedLayoutManager.findLastVisibleItemPosition();
        // slop is the banner height minus the banner threshold dimension, and evenLastPost is the
        // height of the first child view. Their difference is the scroll distance the footer keeps
        // reachable.
        int slop = (int) (dropDownBanner.getHeight() - getResources().getDimension(R.dimen.companity_banner_threshhold));
        int evenLastPost = feedRecycler.getChildAt(0).getHeight();
        if (firstPos - 1 == lastPos) {
          // last item is visible; adjust the footer space
          int totalScroll = feedRecycler.computeVerticalScrollRange() - feedRecycler.getHeight();
          // Take a banner of 150 and a threshold of 50 (slop 100) with a first child of 500, for a
          // target of 400. A total scroll of 300 grows the footer by 100 through adjustScroll.
          // With a footer of 150 and a total of 450, 450 - 150 = 300 is not above 400, so the
          // footer shrinks to 150 - (450 - 400) = 100. A total of 600 would drop it.
          if (totalScroll <= evenLastPost - slop)
            adjustScroll(evenLastPost - slop, totalScroll);
          else if (paperAdapter.getHasLoadingFooter() && totalScroll > evenLastPost - slop) {
            if (totalScroll - paperAdapter.getFooterHeight() > evenLastPost - slop)
              paperAdapter.setLoadingFooter(false, 0);
            else
              paperAdapter.setLoadingFooter(true, paperAdapter.getFooterHeight() - (totalScroll - (evenLastPost - slop)));
          }
        }
        // Requests the next page when the list has at least 10 items, cannot scroll further down
        // and no load is pending. getHasHeader serves as the pending flag here: loadPapers sets it
        // before each request and its result clears it, so later scroll events do not start a
        // second page.
        if (!paperAdapter.getHasHeader() && feedLayoutManager.getItemCount() >= 10 && !recyclerView.canScrollVertically(1)) {
          paperAdapter.setHasHeader(true);
          feedRecycler.smoothScrollToPosition(paperAdapter.getItemCount());
          loadPapers(newsFilter, 1);
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // While the banner is hidden the menu button is always shown. Once the banner is down, it
        // hides on downward scrolls (dy above 0) and comes back on upward ones.
        if (!bannerShown) {
          if (menuFab.getVisibility() != View.VISIBLE)
            menuFab.show();
        } else {
          if (dy > 0 && menuFab.getVisibility() == View.VISIBLE)
            menuFab.hide();
          else if (dy < 0 && menuFab.getVisibility() != View.VISIBLE)
            menuFab.show();
        }
        int visiblePos = feedLayoutManager.findFirstVisibleItemPosition();
        int photoHeight = NewsFeedFragment.this.photoHeight;
        int scrolled = feedRecycler.computeVerticalScrollOffset();
        // While the first item is on screen and the offset is within the photo height minus the
        // banner height, the header photo is sized to what remains. With a 600 photo, a 150 banner
        // and an offset of 100 it is set to 500, and past an offset of 450 it stops shrinking.
        if (visiblePos == 0 && scrolled <= photoHeight - dropDownBanner.getHeight()) {
          View firstView = feedRecycler.getChildAt(0);
          paperAdapter.adjustPhotoHeight(photoHeight - scrolled, firstView);
        }
        // The banner sticks once the first item has scrolled off or the visible photo part is no
        // taller than the banner. Crossing that point either way toggles the banner, the toolbar
        // fade, the search field and the status bar style.
        boolean stickyParent = visiblePos > 0 || photoHeight - scrolled <= dropDownBanner.getHeight();
        if (!bannerShown && stickyParent) {
          dropDownBanner.setY(-dropDownBanner.getHeight());
          dropDownBanner.setVisibility(View.VISIBLE);
          bannerShown = true;
          dropDownBanner.animate().translationY(0);
          toolbarContainer.animate().alpha(1);
          searchEdit.setVisibility(View.VISIBLE);
          // On API 23 and up, the light-status-bar flag is added to the current flags, which gives
          // the status bar dark icons.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = feedRecycler.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            feedRecycler.setSystemUiVisibility(flags);
          } else {
            // older versions show the fade view instead of a light status bar
            statusBarFade.setVisibility(View.VISIBLE);
          }
        } else if (bannerShown && !stickyParent) {
          // The banner slides up by its own height, or by twice its height when the pinned strip
          // has no height.
          dropDownBanner.animate().translationY(-dropDownBanner.getHeight() *
                  (fixedPaperRecycler.getHeight() != 0 ? 1 : 2));
          toolbarContainer.animate().alpha(0);
          searchEdit.setVisibility(View.INVISIBLE);
          // Hiding the banner also clears the search text, which empties the hashtag suggestions
          // through the text watcher.
          searchEdit.setText("");
          bannerShown = false;
          statusBarFade.setVisibility(View.INVISIBLE);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            feedRecycler.setSystemUiVisibility(0);
          }
          KeyboardUtil.hideKeyboard(requireActivity());
        }
      }
    });
    // The tabs are found only now, after isBasic was computed. The checked tab is disabled and the
    // other enabled, so only the unchecked tab can be tapped.
    basicTab = rootView.findViewById(R.id.toolbar_tab_basic);
    listTab = rootView.findViewById(R.id.toolbar_tab_list);
    basicTab.setChecked(isBasic);
    listTab.setChecked(!isBasic);
    basicTab.setEnabled(!isBasic);
    listTab.setEnabled(isBasic);
    basicTab.setOnCheckedChangeListener(checkedListener);
    listTab.setOnCheckedChangeListener(checkedListener);
    searchEdit = rootView.findViewById(R.id.hash_search_txt);
    hashSearchList = rootView.findViewById(R.id.hash_search_list);
    hashList = new ArrayList<>();
    hashAdapter = new HashtagSuggestionAdapter2(hashList);
    hashSearchList.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false));
    // A suggestion tap stops the feed's player, clears the field and opens the hashtag search in
    // addcreate with that hashtag and the user id.
    hashAdapter.setOnHashtagClickListener(new HashtagSuggestionAdapter2.OnHashtagClickListener() {
      @Override
      public void onHashtagClick(String mHashtag) {
        paperAdapter.releasePlayer();
        searchEdit.setText("");
        KeyboardUtil.hideKeyboard(requireActivity());
        HashSearchFragment fragment = new HashSearchFragment();
        Bundle args = new Bundle();
        args.putString("searchterm", mHashtag);
        args.putString("userId", userId);
        fragment.setArguments(args);
        getParentFragmentManager().beginTransaction().
                setCustomAnimations(R.animator.activity_slide_up, R.animator.exit_from_bottom,
                        R.animator.exit_from_bottom, R.animator.enter_from_bottom).add(R.id.addcreate, fragment).commit();
      }
    });

    searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Only the search action with non-empty text opens the search. Every other editor action,
        // including search on empty text, shows the no-term toast and returns false, so the event
        // is not consumed.
        if (id == EditorInfo.IME_ACTION_SEARCH && searchEdit.getText().toString().length() > 0) {
          openSearchFragment(textView);
          return true;
        }
        Toast.makeText(requireActivity(), R.string.no_search_term, Toast.LENGTH_SHORT).show();
        return false;
      }
    });

    rootView.findViewById(R.id.toolbar_search).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The first tap on the search icon only reveals the banner and focuses the field with the
        // keyboard. Once the banner is down, a tap searches the typed text, or shows the no-term
        // toast when the text is empty.
        if (bannerShown) {
          if (searchEdit.getText().toString().length() > 0) {
            openSearchFragment(view);
          } else {
            Toast.makeText(requireActivity(), R.string.no_search_term, Toast.LENGTH_SHORT).show();
          }
        } else {
          dropDownBanner.setY(-dropDownBanner.getHeight());
          dropDownBanner.setVisibility(View.VISIBLE);
          bannerShown = true;
          dropDownBanner.animate().translationY(0);
          toolbarContainer.animate().alpha(1);
          searchEdit.setVisibility(View.VISIBLE);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = feedRecycler.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            feedRecycler.setSystemUiVisibility(flags);
          } else {
            // older versions show the fade view instead of a light status bar
            statusBarFade.setVisibility(View.VISIBLE);
          }
          searchEdit.requestFocus();
          KeyboardUtil.showKeyboard(requireActivity(), searchEdit);
        }
      }
    });

    hashSearchList.setAdapter(hashAdapter);
    // hashTags holds every hashtag from the server and is filled later by the request below; until
    // that result arrives, typing finds no suggestions.
    final ArrayList<String> hashTags = new ArrayList<>();
    searchEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // On every change the old suggestions are removed first, using the size read before clear
        // for the removal notice, and the list is hidden.
        int hashListSize = hashList.size();
        hashList.clear();
        hashAdapter.notifyItemRangeRemoved(0, hashListSize);
        hashSearchList.setVisibility(View.GONE);
        // Case-insensitive substring match: typing "ab" keeps "#Abc" and "xAB". The list is shown,
        // and the menu button hidden, only once the loop has reached the last hashtag with at
        // least one match.
        if (charSequence.length() > 0) {
          String lCaseSearchText = charSequence.toString().toLowerCase();
          for (int j = 0; j < hashTags.size(); j++) {
            if (hashTags.get(j).toLowerCase().contains(lCaseSearchText))
              hashList.add(hashTags.get(j));
            if (j == hashTags.size() - 1) {
              if (hashList.size() > 0) {
                hashAdapter.notifyDataSetChanged();
                hashSearchList.setVisibility(View.VISIBLE);
                menuFab.hide();
              }
            }
          }
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    });

    ArrayList<String> hashArgs = new ArrayList<>();
    hashArgs.add(PaperConstants.companySeq);
    hashArgs.add("");
    // Fills hashTags from the HashText column of the first result table; a response with no tables
    // leaves the earlier tags in place.
    RequestSender.ResultListener hashListener = new RequestSender.ResultListener() {
      @Override
      public void onResult(DataSet.Database dSet, String requestName, String values) {
        if (dSet.tables.size() > 0) {
          hashTags.clear();
          for (DataSet.Row row : dSet.tables.get(0).rows)
            hashTags.add(row.getValueByColumn("HashText"));
        }
      }
    };
    (new RequestSender(requireActivity(), hashListener, 0, null)).
            sendList("_SCAMobile_GetHashtexts", hashArgs, true);
    // Main Menu
    ImageView menuIcon = rootView.findViewById(R.id.main_menu);
    menuIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The menu icon does nothing until setMenuListener has been called.
        if (menuListener != null)
          menuListener.onMenuClick();
      }
    });
    // Fixed Papers
    rootView.post(new Runnable() {
      @Override
      public void run() {
        // Pinned papers are loaded on a later UI-thread pass after the view exists; isAdded skips
        // the load if the fragment has been detached by then.
        if (isAdded())
          loadPinnedPapers();
      }
    });
    // The unread count is fetched once per view creation, and its result only updates unreadCount.
    fetchUnreadCount(requireActivity());

    return rootView;
  }

  @Override
  public void onDestroyView() {
    // Keyboard handling is cleared and the feed's player destroyed before super.onDestroyView,
    // while the activity and adapter are still reachable.
    KeyboardUtil.clearKeyboardHiding(requireActivity(), requireActivity().findViewById(R.id.fragment_news_feed));
    paperAdapter.destroyPlayer();
    super.onDestroyView();
  }

  /**
   * Keeps the two tabs exclusive. Only the tab that became checked acts; the unchecking this
   * causes on the other tab calls back with isChecked false and is ignored. Both tabs are disabled
   * during the switch, and the unchecked one is re-enabled when the transition ends or is
   * cancelled, or at once while the feed is dragged, so the checked tab stays disabled.
   */
  private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if (isChecked) {
        if (buttonView == basicTab)
          listTab.setChecked(false);
        else {
          basicTab.setChecked(false);
          // Switching to the list tab while a loading footer is present restores the header photo
          // to its full height.
          if (paperAdapter.getHasLoadingFooter())
            paperAdapter.adjustPhotoHeight(NewsFeedFragment.this.photoHeight, feedRecycler.getChildAt(0));
        }
        // disallow and re-enable after transition
        basicTab.setEnabled(false);
        listTab.setEnabled(false);
        // The basic tab selects expanded text. The notifyDataSetChanged at the end rebinds all
        // rows in the new mode, inside the transition when one was started.
        paperAdapter.setTextExpanded(basicTab.isChecked());
        if (!NewsFeedFragment.this.isScrolling) {
          TransitionSet transitionSet = new AutoTransition();
          transitionSet.setDuration(250);
          transitionSet.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionEnd(Transition transition) {
              ((basicTab.isChecked()) ? listTab : basicTab).setEnabled(true);
            }

            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }

            @Override
            public void onTransitionCancel(Transition transition) {
              ((basicTab.isChecked()) ? listTab : basicTab).setEnabled(true);
            }
          });
          TransitionManager.beginDelayedTransition(feedRecycler, transitionSet);
        } else {
          ((basicTab.isChecked()) ? listTab : basicTab).setEnabled(true);
        }
        paperAdapter.notifyDataSetChanged();
      }
    }
  };

  /**
   * Toggles the floating menu. Opening it hides the keyboard, fades in the backdrop, swaps the
   * icon to the close image and makes a backdrop tap close the menu; closing goes through
   * hideFabMenu.
   */
  public void onFabClick(View fab) {
    View backdropView = getView().findViewById(R.id.fabBg);
    if (fabOpen) {
      hideFabMenu();
    } else {
      KeyboardUtil.hideKeyboard(requireActivity());
      backdropView.animate().alpha(1);
      showFabMenu();
      ((FloatingActionButton) fab).setImageResource(R.drawable.btn_close);
      menuFab.hide();
      menuFab.show();
      backdropView.setOnClickListener(
              new View.OnClickListener() {
                public void onClick(View view) {
                  hideFabMenu();
                }
              }
      );
    }
  }

  /**
   * Closes the menu: rotates the button from 45 back to 0 degrees, fades the backdrop and makes it
   * unclickable, restores the writing icon, and plays the close animations on the three
   * sub-buttons and their labels. The sub-buttons are made unclickable so the closed menu takes no
   * taps, and fabOpen is cleared last.
   */
  private void hideFabMenu() {
    View backdropView = getView().findViewById(R.id.fabBg);
    menuFab.setRotation(45f);
    ViewCompat.animate(menuFab).rotation(0f).withLayer().setDuration(300).start();
    backdropView.setClickable(false);
    backdropView.animate().alpha(0f);
    menuFab.setImageResource(R.drawable.btn_writing);
    menuFab.hide();
    menuFab.show();
    Animation fab_close = AnimationUtils.loadAnimation(requireActivity(), R.anim.fab_close);
    Animation fab_text_close = AnimationUtils.loadAnimation(requireActivity(), R.anim.fab_text_view_close);
    View voteFab = fabLayout.findViewById(R.id.voteFab);
    View docFab = fabLayout.findViewById(R.id.noticeFab);
    View scheduleFab = fabLayout.findViewById(R.id.scheduleFab);
    voteFab.startAnimation(fab_close);
    docFab.startAnimation(fab_close);
    scheduleFab.startAnimation(fab_close);
    fabLayout.findViewById(R.id.voteLabelTextView).startAnimation(fab_text_close);
    fabLayout.findViewById(R.id.noticeLabelTextView).startAnimation(fab_text_close);
    fabLayout.findViewById(R.id.scheduleLabelTextView).startAnimation(fab_text_close);
    voteFab.setClickable(false);
    docFab.setClickable(false);
    scheduleFab.setClickable(false);
    fabOpen = false;
  }

  /**
   * Opens the menu: clears the search text, rotates the button to 90 degrees, plays the open
   * animations on the three sub-buttons and their labels and makes them clickable, then sets
   * fabOpen.
   */
  private void showFabMenu() {
    searchEdit.setText("");
    ViewCompat.animate(menuFab).rotation(90f).withLayer().setDuration(300).start();
    Animation fab_open = AnimationUtils.loadAnimation(requireActivity(), R.anim.fab_open);
    Animation fab_text_open = AnimationUtils.loadAnimation(requireActivity(), R.anim.fab_text_view_open);
    View voteFab = fabLayout.findViewById(R.id.voteFab);
    View docFab = fabLayout.findViewById(R.id.noticeFab);
    View scheduleFab = fabLayout.findViewById(R.id.scheduleFab);
    voteFab.startAnimation(fab_open);
    docFab.startAnimation(fab_open);
    scheduleFab.startAnimation(fab_open);
    fabLayout.findViewById(R.id.voteLabelTextView).startAnimation(fab_text_open);
    fabLayout.findViewById(R.id.noticeLabelTextView).startAnimation(fab_text_open);
    fabLayout.findViewById(R.id.scheduleLabelTextView).startAnimation(fab_text_open);
    voteFab.setClickable(true);
    docFab.setClickable(true);
    scheduleFab.setClickable(true);
    fabOpen = true;
  }

  /**
   * Opens the notice editor in create mode with the user id, unless one is already the fragment in
   * addcreate; the drawer lock mode is set before it opens. The menu is closed in either case.
   */
  public void openNoticeCreate(View view) {
    Fragment current = requireActivity().getSupportFragmentManager().findFragmentById(R.id.addcreate);
    if (!(current instanceof NoticeCreateFragment)) {
      drawerLayout.setDrawerLockMode(1);
      KeyboardUtil.hideKeyboard(requireActivity());
      NoticeCreateFragment fragment = new NoticeCreateFragment();
      Bundle bundle = new Bundle();
      bundle.putString("userId", userId);
      bundle.putBoolean("createMode", true);
      fragment.setArguments(bundle);
      requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.enter_from_right,
              R.animator.exit_from_right, R.animator.enter_from_right, R.animator.exit_from_right).
              add(R.id.addcreate, fragment).commit();
    }
    hideFabMenu();
  }

  /**
   * Same pattern for the vote editor, which gets only the create-mode flag and does not hide the
   * keyboard first.
   */
  public void openVoteCreate(View view) {
    Fragment current = requireActivity().getSupportFragmentManager().findFragmentById(R.id.addcreate);
    if (!(current instanceof VoteCreateFragment)) {
      drawerLayout.setDrawerLockMode(1);
      VoteCreateFragment fragment = new VoteCreateFragment();
      Bundle bundle = new Bundle();
      bundle.putBoolean("createMode", true);
      fragment.setArguments(bundle);
      requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.enter_from_right,
              R.animator.exit_from_right, R.animator.enter_from_right, R.animator.exit_from_right).
              add(R.id.addcreate, fragment).commit();
    }
    hideFabMenu();
  }

  /**
   * Same pattern for the deadline editor, which receives the user id and create mode.
   */
  private void openNewPostFragment(View view) {
    Fragment current = requireActivity().getSupportFragmentManager().findFragmentById(R.id.addcreate);
    if (!(current instanceof DeadlineCreateFragment)) {
      drawerLayout.setDrawerLockMode(1);
      KeyboardUtil.hideKeyboard(requireActivity());
      DeadlineCreateFragment fragment = new DeadlineCreateFragment();
      Bundle bundle = new Bundle();
      bundle.putString("userId", userId);
      bundle.putBoolean("createMode", true);
      fragment.setArguments(bundle);
      requireActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.enter_from_right,
              R.animator.exit_from_right, R.animator.enter_from_right, R.animator.exit_from_right).
              add(R.id.addcreate, fragment).commit();
    }
    hideFabMenu();
  }

  /**
   * Stops the player, then opens the search with the current text. The text is read into the
   * arguments before the field is cleared at the end.
   */
  private void openSearchFragment(View view) {
    paperAdapter.releasePlayer();
    KeyboardUtil.hideKeyboard(requireActivity());

    HashSearchFragment fragment = new HashSearchFragment();
    Bundle args = new Bundle();
    args.putString("searchterm", searchEdit.getText().toString());
    args.putString("userId", userId);
    fragment.setArguments(args);
    requireActivity().getSupportFragmentManager().beginTransaction().
            setCustomAnimations(R.animator.activity_slide_up, R.animator.exit_from_bottom,
                    R.animator.exit_from_bottom, R.animator.enter_from_bottom).add(R.id.addcreate, fragment).commit();
    searchEdit.setText("");
  }

  /**
   * Removes a paper from the feed after a hide or unhide. paperId must be in paperIds, since an
   * index of -1 would throw in papers.get; the receiver checks this before calling. When active is
   * true and the paper is archived, its pinned copy is removed as well, and the toast text follows
   * active.
   */
  void hidePaper(String paperId, boolean active) {
    int index = paperIds.indexOf(paperId);
    if (active && papers.get(index).isArchived()) {
      int pinnedIndex = pinnedPapers.indexOf(papers.get(index));
      if (pinnedIndex != -1) {
        pinnedPapers.remove(pinnedIndex);
        fixedPaperAdapter.notifyItemRemoved(pinnedIndex);
      }
    }
    papers.remove(index);
    paperIds.remove(index);
    paperAdapter.notifyItemRemoved(index + paperAdapter.getHeaderCount());
    Toast.makeText(requireActivity(),
            active ? getString(R.string.paper_hide_success) : getString(R.string.paper_unhide_success),
            Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onSaveInstanceState(Bundle args) {
    // basicTab is created in onCreateView, so this relies on the view having been built.
    args.putBoolean("isBasic", basicTab.isChecked());
    super.onSaveInstanceState(args);
  }

  @Override
  public void onResume() {
    // Receivers created in onCreateView are registered only while resumed. Every registration here is paired
    // with an unregistration in onPause.
    PaperConstants.feedVisible = true;
    LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(updateReceiver, new IntentFilter("kr.co.lanleto.forms.companity"));
    LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(paperReceiver,
            new IntentFilter("paper.broadcast"));
    super.onResume();
    // A positive shared new-paper count shows the button, reveals the banner if needed and sets
    // the status bar style, as the counter broadcast would.
    if (PaperConstants.newPaperCount > 0) {
      newPaperButton.setVisibility(View.VISIBLE);
      newPaperButton.setText(getString(R.string.new_paper, String.valueOf(PaperConstants.newPaperCount)));
      if (!bannerShown) {
        dropDownBanner.setY(-dropDownBanner.getHeight());
        dropDownBanner.setVisibility(View.VISIBLE);
        dropDownBanner.animate().translationY(0);
        toolbarContainer.animate().alpha(1);
        searchEdit.setVisibility(View.VISIBLE);
        bannerShown = true;
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        int flags = feedRecycler.getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        feedRecycler.setSystemUiVisibility(flags);
      } else // older versions show the fade view instead of a light status bar
        statusBarFade.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onPause() {
    // feedVisible is cleared before the receivers go, matching the order in onResume.
    PaperConstants.feedVisible = false;
    LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(updateReceiver);
    LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(paperReceiver);
    super.onPause();
  }

  /**
   * Returns true only when it consumed the press by closing the floating menu.
   */
  @Override
  public boolean onBackPressed() {
    if (fabOpen) {
      hideFabMenu();
      return true;
    } else
      return false;
  }

  public void setMenuListener(MenuListener listener) {
    menuListener = listener;
  }

  /**
   * Implemented by the host and called when the toolbar menu icon is tapped.
   */
  public interface MenuListener {
    void onMenuClick();
  }

  /**
   * Empties the strip right away and refills it from the first table of the pinned-papers
   * response, parsing each row with PaperParser; the strip stays empty until the result arrives.
   */
  private void loadPinnedPapers() {
    pinnedPapers.clear();
    fixedPaperAdapter.notifyDataSetChanged();
    RequestSender.ResultListener listener =
            new RequestSender.ResultListener() {
              @Override
              public void onResult(DataSet.Database dSet, String requestName, String values) {
                for (DataSet.Row row : dSet.tables.get(0).rows) {
                  pinnedPapers.add(PaperParser.paperFromRecord(row));
                }
                fixedPaperAdapter.notifyDataSetChanged();
              }
            };
    RequestSender sender = new RequestSender(requireActivity(), listener, 0, null);
    ArrayList<String> args = new ArrayList<>();
    args.add(PaperConstants.companySeq);
    args.add(PaperConstants.empSeq);
    sender.sendList("_SCAMobile_GetUserPinnedPapers", args, true);
  }

  /**
   * Sizes the loading footer so the list can scroll to evenLastPost. It adds evenLastPost -
   * currentLimit to an existing footer, or creates one of that height; with a target of 400 and a
   * limit of 300 the footer gains 100.
   */
  private void adjustScroll(int evenLastPost, int currentLimit) {
    if (paperAdapter.getHasLoadingFooter())
      paperAdapter.setLoadingFooter(true, paperAdapter.getFooterHeight() + evenLastPost - currentLimit);
    else
      paperAdapter.setLoadingFooter(true, evenLastPost - currentLimit);
  }

  /**
   * Reads UnreadCount from the first row of the first table; a null or empty value leaves
   * unreadCount unchanged.
   */
  private void fetchUnreadCount(Activity activity) {
    RequestSender.ResultListener listener =
            new RequestSender.ResultListener() {
              @Override
              public void onResult(DataSet.Database dSet, String requestName, String values) {
                String countValue = dSet.tables.get(0).rows.get(0).getValueByColumn("UnreadCount");
                if (countValue != null && !countValue.isEmpty())
                  unreadCount = Integer.parseInt(countValue);
              }
            };
    // The arguments are the company and employee values, taken from SessionInfo directly rather
    // than from PaperConstants, plus an empty third value.
    ArrayList<String> args = new ArrayList<>();
    args.add(String.valueOf(SessionInfo.companySeq));
    args.add(String.valueOf(SessionInfo.empSeq));
    args.add("");
    (new RequestSender(activity, listener, 0, null)).sendList("_SCAMobile_GetUnreadPaperCount", args, true);
  }

  /**
   * Sends the seen report built when scrolling stops, and applies the server's reply to the loaded
   * papers.
   */
  private void markPapersSeen(String seenXml) {
    ArrayList<String> args = new ArrayList<>();
    args.add(PaperConstants.companySeq);
    args.add(PaperConstants.empSeq);
    args.add(seenXml);
    RequestSender.ResultListener listener =
            new RequestSender.ResultListener() {
              @Override
              public void onResult(DataSet.Database dSet, String requestName, String values) {
                if (dSet.tables.size() > 0) {
                  SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                  serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                  for (DataSet.Row row : dSet.tables.get(0).rows) {
                    int index = paperIds.indexOf(row.getValueByColumn("PaperID"));
                    if (index != -1 && row.getValueByColumn("Seen") != null) {
                      try {
                        SearchResult paper = papers.get(index);
                        // Any T in the Seen value is replaced by a space before it is parsed as
                        // UTC with milliseconds. A value that does not parse prints the trace and
                        // leaves that paper unchanged. When the returned time equals the paper's
                        // timestamp, unreadCount drops by one.
                        paper.setModifiedTime(serverFormat.parse(row.getValueByColumn("Seen").replace("T", " ")).getTime());
                        if (paper.getModifiedTime() == paper.getTimestamp())
                          unreadCount--;
                      } catch (ParseException pe) {
                        pe.printStackTrace();
                      }
                    }
                  }
                }
              }
            };
    RequestSender sender = new RequestSender(requireActivity(), listener, 0, null);
    sender.sendList("_SCAMobile_PaperSeen", args, true);
  }

  /**
   * Loads a page of papers for filter. updateSet 0 is a fresh load, 1 appends the page after the
   * last loaded paper, and 2 refreshes; 0 and 2 clear both lists and the new-paper count first.
   * Filter 4 always clears the list and calls the hidden-papers request with only company and
   * employee. Other filters also send the filter, the cursor lastPaperDate, and "1" when appending
   * or "0" otherwise.
   */
  private void loadPapers(int filter, int updateSet) {
    // Tokens are parsed in the device's time zone and reformatted in UTC with the same pattern, so
    // the cursor is the last paper's token shifted to UTC.
    SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm"),
            serverFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    isoFormat.setTimeZone(TimeZone.getDefault());
    int pos = paperIds.size();
    switch (updateSet) {
      case 1:
        try {
          // Appending needs at least one loaded paper, since pos - 1 indexes the last one.
          lastPaperDate = serverFormat.format(isoFormat.parse(papers.get(pos - 1).getToken()));
        } catch (ParseException pe) {
          pe.printStackTrace();
          lastPaperDate = "";
        }
        break;
      case 2:
      case 0:
        PaperConstants.newPaperCount = 0;
        newPaperButton.setVisibility(View.GONE);
        try {
          // A fresh load always starts from an empty cursor. A refresh uses the last paper's token
          // only when 10 or more papers were loaded, so with 7 it starts from the top and with 25
          // it uses the 25th paper's token.
          lastPaperDate = (updateSet == 0 || pos < 10) ? "" :
                  serverFormat.format(isoFormat.parse(papers.get(pos - 1).getToken()));
        } catch (ParseException pe) {
          pe.printStackTrace();
          lastPaperDate = "";
        }
        papers.clear();
        paperIds.clear();
        paperAdapter.notifyDataSetChanged();
        // scrollIn is photoHeight minus (banner height minus the threshold dimension); with 600,
        // 150 and 50 it is 500.
        int minScroll = (int) (dropDownBanner.getHeight() -
                getResources().getDimension(R.dimen.companity_banner_threshhold));
        int scrollIn = photoHeight - minScroll;
        // With no footer and the last item visible, endOfList is the second child's height plus
        // the photo height minus the feed's height. If that is at most scrollIn, adjustScroll adds
        // a footer so the offset scrollIn stays reachable after the reload.
        if (!paperAdapter.getHasLoadingFooter()) {
          final LinearLayoutManager layoutManager =
                  (LinearLayoutManager) feedRecycler.getLayoutManager();
          int numPapers = layoutManager.getItemCount() - 1;
          int lastPaperView = layoutManager.findLastVisibleItemPosition();
          if (numPapers <= lastPaperView) {
            View lastView = feedRecycler.getChildAt(1);
            // scroll up to position where end of list is at end of view
            int endOfList = lastView.getHeight() + photoHeight - feedRecycler.getHeight();
            if (endOfList <= scrollIn)
              adjustScroll(scrollIn, endOfList);
          }
        }
        // A fresh load that replaced an existing list scrolls back so the offset equals scrollIn.
        if (updateSet == 0 && pos != 0)
          feedRecycler.smoothScrollBy(0, scrollIn - feedRecycler.computeVerticalScrollOffset());
        break;
    }
    if (filter == 4) { // hidden papers are always loaded in full
      papers.clear();
      paperIds.clear();
      paperAdapter.notifyDataSetChanged();
    }
    // Marks a load as pending; the result clears this before anything else, including on an error
    // response.
    paperAdapter.setHasHeader(true);
    RequestSender.ResultListener listener =
            new RequestSender.ResultListener() {
              @Override
              public void onResult(DataSet.Database dSet, String requestName, String values) {
                paperAdapter.setHasHeader(false);
                final DataSet.Table paperTbl = dSet.tables.get(0);
                // An error table gives a generic toast and adds nothing, so any loading footer
                // stays.
                if (paperTbl.name.equals("ErrorMessage") &&
                        paperTbl.columns.getColumn("ErrorMessage") != null)
                  Toast.makeText(requireActivity(), getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
                else if (dSet.tables.get(0).rows.size() > 0) {
                  int num = paperIds.size();
                  for (DataSet.Row row : paperTbl.rows) {
                    SearchResult paper = PaperParser.paperFromRecord(row);
                    // Rows whose id is already loaded are skipped, so overlapping pages add no
                    // duplicates. The range notice covers only the new rows, starting at the old
                    // size plus the header count.
                    if (paperIds.indexOf(paper.getId()) == -1) {
                      papers.add(paper);
                      paperIds.add(paper.getId());
                    }
                  }
                  paperAdapter.notifyItemRangeInserted(num + paperAdapter.getHeaderCount(), paperIds.size() - num);
                  if (paperAdapter.getHasLoadingFooter())
                    paperAdapter.setLoadingFooter(false, 0);
                }
              }
            };
    RequestSender sender = new RequestSender(requireActivity(), listener, 0, null);
    ArrayList<String> args = new ArrayList<>();
    args.add(0, PaperConstants.companySeq);
    args.add(1, PaperConstants.empSeq);
    if (filter != 4) {
      args.add(2, String.valueOf(filter));
      args.add(3, lastPaperDate);
      args.add(4, (updateSet == 1) ? "1" : "0");
    }
    sender.sendList((filter != 4) ? "_SCAMobile_GetUserPapers" : "_SCAMobile_GetUserHiddenPapers",
            args, true);
  }

  /**
   * Replaces the feed entry matched by id, then syncs the pinned strip, which is matched by
   * equality. A pinned paper that is not archived is removed from the strip. A paper not in the
   * strip is put at its front, with a full refresh when it is the only one and an insert notice
   * otherwise.
   */
  void updatePaper(SearchResult paper) {
    int index = paperIds.indexOf(paper.getId());
    if (index != -1) {
      papers.set(index, paper);
      paperAdapter.notifyItemChanged(index + paperAdapter.getHeaderCount());
    }
    int pinnedIndex = pinnedPapers.indexOf(paper);
    if (!paper.isArchived() && pinnedIndex != -1) {
      pinnedPapers.remove(paper);
      fixedPaperAdapter.notifyItemRemoved(pinnedIndex);
    } else if (pinnedIndex == -1) {
      pinnedPapers.add(0, paper);
      if (pinnedPapers.size() > 1)
        fixedPaperAdapter.notifyItemInserted(0);
      else
        fixedPaperAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Adapter callbacks take the same path as the broadcast update action.
   */
  @Override
  public void onPaperUpdated(SearchResult paper) {
    updatePaper(paper);
  }

  @Override
  public void onPaperSelected(SearchResult paper) {
    // A paper whose page index equals the menu page index is handed to the activity as its
    // keyword, with false. Any other paper opens the detail screen unless a detail or reactions
    // screen is already in addcreate. The detail gets the paper itself, its id, the user id and a
    // lastUserFeedback of 0.
    if (paper.getPageIndex() == PaperConstants.menuPageIndex)
      activityListener.onValueChanged(paper.getKeyword(), false);
    else {
      Fragment current = requireActivity().getSupportFragmentManager().findFragmentById(R.id.addcreate);
      if (!(current instanceof PaperDetailFragment) && !(current instanceof FeedbackDetailFragment)) {
        KeyboardUtil.hideKeyboard(requireActivity());

        drawerLayout.setDrawerLockMode(1);
        PaperDetailFragment fragment = new PaperDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("lastUserFeedback", 0);
        bundle.putSerializable("paper_bundle", paper);
        bundle.putString("paperId", paper.getId());
        bundle.putString("userId", userId);
        fragment.setArguments(bundle);
        requireActivity().getSupportFragmentManager().beginTransaction().
                setCustomAnimations(R.animator.enter_right, R.animator.exit_right).
                add(R.id.addcreate, fragment).commit();
      }
    }
  }
}
