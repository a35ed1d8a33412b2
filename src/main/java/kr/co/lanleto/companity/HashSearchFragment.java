/*
 * Shows the papers a server search returns for a term, offers hashtag suggestions while the term
 * is edited, and opens detail or reaction screens for a tapped result. The first term comes from
 * the fragment arguments. onCreateView wires the views, starts the hashtag load and runs the first
 * search through searchPapers. The search reply refills papers and paperIds, which FeedAdapter
 * also receives. The search reply, the broadcast receiver and the search key handler keep those
 * two lists index-aligned. When scrolling stops, the adapter's unread ids are sent as seen, and
 * the reply writes modified times back onto the matching papers.
 */
package kr.co.lanleto.companity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import app.callback.OnValueChangedListener;
import config.PaperConstants;
import app.image.BackPressHandler;
import app.image.FeedbackDetailFragment;
import app.image.PaperListener;
import app.image.PaperParser;
import app.login.RequestSender;
import app.model.SearchResult;
import app.model2.DataSet;
import util.KeyboardUtil;
import kr.co.lanleto.everwork.R;

public class HashSearchFragment extends Fragment implements BackPressHandler {

    private RecyclerView searchRecycler;
    private String searchTerm;
    /**
     * Ids of the entries in papers at the same indexes. Lookups find an index here with indexOf
     * and then apply it to papers, so any insert or remove must change both lists. Both lists are
     * handed to FeedAdapter in onCreateView, and each change to them here is followed by a notify
     * call on that adapter.
     */
    private ArrayList<String> paperIds = new ArrayList<>();
    private ArrayList<SearchResult> papers = new ArrayList<>();
    private FeedAdapter resultAdapter;
    private TextView noItemText;
    private ImageView noItemImage;
    private LinearLayoutManager layoutManager;
    /**
     * Static, so every instance shares it. onCreateView sets it from PaperConstants.empSeq, and it
     * is passed to FeedAdapter and to each PaperDetailFragment opened from here.
     */
    private static String userId;
    private DrawerLayout drawerLayout;
    /**
     * Filled by the loadHashtags reply and empty until that arrives, so typing before then yields
     * no suggestions.
     */
    private ArrayList<String> hashtags = new ArrayList<>();
    /**
     * searchPapers sets this to false, and nothing in this class sets it back. The text watcher
     * computes suggestions only while it is false.
     */
    boolean suggestionsEnabled = true;
    RecyclerView suggestionRecycler;
    /**
     * Receives paper updates on "paper.broadcast" while registered between onResume and onPause. Intents
     * without a paper are dropped, and a missing action reads as 0, which matches no case. 103
     * puts the paper at the top, 101, 104 and 106 replace it in place, and 102 removes it.
     */
    private BroadcastReceiver paperBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SearchResult paper = (SearchResult) intent.getSerializableExtra(PaperConstants.EXTRA_PAPER);
            if (paper == null) return;

            int pos;
            switch (intent.getIntExtra(PaperConstants.EXTRA_ACTION, 0)) {
                // The id is not checked against paperIds first, so the same paper broadcast twice
                // with action 103 appears in two rows.
                case 103:
                    papers.add(0, paper);
                    paperIds.add(0, paper.getId());
                    resultAdapter.notifyItemInserted(0);
                    break;

                case 101:
                    // Matching is by id. A paper that is not among the current results gives -1
                    // and is ignored.
                    pos = paperIds.indexOf(paper.getId());
                    if (pos != -1) {
                        papers.set(pos, paper);
                        resultAdapter.notifyItemChanged(pos);
                    }
                    break;

                case 104:
                    pos = paperIds.indexOf(paper.getId());
                    if (pos != -1) {
                        papers.set(pos, paper);
                        resultAdapter.notifyItemChanged(pos);
                    }
                    break;

                case 106:
                    pos = paperIds.indexOf(paper.getId());
                    if (pos != -1) {
                        papers.set(pos, paper);
                        resultAdapter.notifyItemChanged(pos);
                    }
                    break;
                case 102:
                    // Removal drops the same index from both lists so they stay aligned before the
                    // adapter is told.
                    pos = paperIds.indexOf(paper.getId());
                    if (pos != -1) {
                        papers.remove(pos);
                        paperIds.remove(pos);
                        resultAdapter.notifyItemRemoved(pos);
                    }

                    break;
            }
        }
    };

    /**
     * Requests the company's hashtag texts, with an empty string as the second parameter. A reply
     * with at least one table replaces hashtags with the HashText column of the first table's
     * rows. A reply with no tables leaves the old list in place.
     */
    private void loadHashtags() {
        ArrayList<String> params = new ArrayList<>();
        params.add(PaperConstants.companySeq);
        params.add("");

        RequestSender.ResultListener listener = new RequestSender.ResultListener() {
            @Override
            public void onResult(DataSet.Database results, String key, String action) {

                if (results.tables.size() > 0) {
                    hashtags.clear();
                    for (DataSet.Row row : results.tables.get(0).rows) {
                        hashtags.add(row.getValueByColumn("HashText"));
                    }
                }
            }
        };

        RequestSender sender = new RequestSender(requireActivity(), listener, 0, null);
        sender.sendList("_SCAMobile_GetHashtexts", params, true);

    }

    /**
     * Sends the seen records built by the scroll listener, together with company and employee,
     * then copies each returned Seen time onto the matching paper. Rows whose PaperID is not in
     * paperIds, or whose Seen is null, are skipped.
     */
    private void markPapersSeen(String times) {
        ArrayList<String> params = new ArrayList<>();
        params.add(PaperConstants.companySeq);
        params.add(PaperConstants.empSeq);
        params.add(times);

        RequestSender.ResultListener listener = new RequestSender.ResultListener() {
            @Override
            public void onResult(DataSet.Database results, String key, String action) {
                if (results.tables.size() > 0) {
                    // Seen is read as UTC. Replacing T with a space lets a value shaped like
                    // yyyy-MM-ddTHH:mm:ss.SSS match this pattern, and the parsed Date is stored as
                    // epoch milliseconds.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    for (DataSet.Row row : results.tables.get(0).rows) {

                        String paperId = row.getValueByColumn("PaperID");
                        int pos = paperIds.indexOf(paperId);
                        if (pos != -1) {
                            if (row.getValueByColumn("Seen") != null) {
                                try {
                                    papers.get(pos).setModifiedTime(sdf.parse(row.getValueByColumn("Seen").replace("T", " ")).getTime());

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        };

        RequestSender requestSender = new RequestSender(requireActivity(), listener, 0, null);
        requestSender.sendList("_SCAMobile_PaperSeen", params, true);
    }

    /**
     * Hides the keyboard, the empty-state views and the suggestions at once. For a non-empty term
     * it turns the adapter header on and requests the user's papers matching that term. The term
     * must not be null, since its length is read. An empty term only shows a toast, and the lists
     * keep whatever they held.
     */
    void searchPapers(String terms) {

        suggestionsEnabled = false;
        KeyboardUtil.hideKeyboard(requireActivity());
        noItemText.setVisibility(View.GONE);
        noItemImage.setVisibility(View.GONE);
        suggestionRecycler.setVisibility(View.GONE);


        RequestSender.ResultListener listener = new RequestSender.ResultListener() {
            @Override
            public void onResult(DataSet.Database results, String key, String action) {
                // Every reply replaces the previous results and turns the header off, whether or
                // not it holds any papers.
                paperIds.clear();
                papers.clear();
                resultAdapter.notifyDataSetChanged();
                resultAdapter.setHasHeader(false);

                // A first table named ErrorMessage counts as no result even when it has rows.
                // results.tables must hold at least one table here.
                if (results.tables.get(0).rows.size() > 0 && !results.tables.get(0).name.equals("ErrorMessage")) {
                    for (DataSet.Row row : results.tables.get(0).rows) {
                        SearchResult paper = PaperParser.paperFromRecord(row);
                        papers.add(paper);
                        paperIds.add(paper.getId());
                    }
                    resultAdapter.notifyDataSetChanged();
                    if (papers.size() != 0)
                        return;
                }

                // Reached when the reply has no rows or is an error.
                noItemText.setVisibility(View.VISIBLE);
                noItemImage.setVisibility(View.VISIBLE);


            }
        };

        if (terms.length() > 0) {
            resultAdapter.setHasHeader(true);
            RequestSender sender = new RequestSender(requireActivity(), listener, 0, null);
            ArrayList<String> params = new ArrayList<>();
            params.add(PaperConstants.companySeq);
            params.add(PaperConstants.empSeq);
            params.add(terms);

            sender.sendList("_SCAMobile_SearchUserPapers", params, true);
        } else
            Toast.makeText(requireActivity(), R.string.no_search_term, Toast.LENGTH_SHORT).show();
    }


    /**
     * The steps run in an order that searchPapers relies on. noItemText, noItemImage,
     * suggestionRecycler and resultAdapter must all be assigned before the first searchPapers
     * call, because that method uses them at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        drawerLayout = requireActivity().findViewById(R.id.drawer_layout);

        KeyboardUtil.setupKeyboardHiding(requireActivity(), container);
        final View view = inflater.inflate(R.layout.fragment_hash_search, container, false);

        userId = PaperConstants.empSeq;
        // The fragment must be created with arguments. Their searchterm value feeds the first
        // search, so a null value fails in searchPapers when its length is read.
        searchTerm = getArguments().getString("searchterm");
        final EditText searchEditText = view.findViewById(R.id.hash_search_txt);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            view.findViewById(R.id.statusBarSub).setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.ylw_lightgreen_color_transparency));

        loadHashtags();

        final ArrayList<String> matches = new ArrayList<>();
        suggestionRecycler = view.findViewById(R.id.suggestion_recycler);
        final HashtagSuggestionAdapter2 suggestionAdapter = new HashtagSuggestionAdapter2(matches);
        suggestionRecycler.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false));

        suggestionRecycler.setAdapter(suggestionAdapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Suggestions are computed only after a search has cleared suggestionsEnabled and
                // only for text starting with #; otherwise the list is just hidden. Matching is a
                // case-insensitive substring test, so with the hashtags #Sales and #safety the
                // input #SA matches both.
                if (!suggestionsEnabled && charSequence.toString().startsWith("#")) {
                    // Old matches are removed and the list hidden before new ones are computed, so
                    // text with no match leaves the list hidden.
                    int size = matches.size();
                    matches.clear();
                    suggestionAdapter.notifyItemRangeRemoved(0, size);
                    suggestionRecycler.setVisibility(View.GONE);
                    if (charSequence.length() > 0) {
                        String input = charSequence.toString().toLowerCase();
                        for (int a = 0; a < hashtags.size(); a++) {
                            if (hashtags.get(a).toLowerCase().contains(input))
                                matches.add(hashtags.get(a));
                            // The list is shown once, on the last hashtag, and only when something
                            // matched. With an empty hashtags list the loop never runs and nothing
                            // is shown.
                            if (a == hashtags.size() - 1 && matches.size() > 0) {
                                suggestionAdapter.notifyDataSetChanged();
                                suggestionRecycler.setVisibility(View.VISIBLE);
                                suggestionRecycler.bringToFront();
                            }
                        }
                    }
                } else
                    suggestionRecycler.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        suggestionAdapter.setOnHashtagClickListener(new HashtagSuggestionAdapter2.OnHashtagClickListener() {
            @Override
            public void onHashtagClick(String hashtag) {
                // setText runs the watcher at once, which can show suggestions again; searchPapers
                // then hides them.
                searchEditText.setText(hashtag);
                searchPapers(hashtag);
            }
        });

        PaperListener paperListener = new PaperListener() {
            @Override
            public void onPaperSelected(SearchResult paper) {
                // A paper with a keyword goes to the host activity, which must implement
                // OnValueChangedListener or the cast throws. Only a paper without a keyword opens
                // the detail screen.
                if (paper.getKeyword() != null) {
                    ((OnValueChangedListener) requireActivity()).onValueChanged(paper.getKeyword(), false);
                } else {
                    // Opening is skipped when the fragment found under this fragment's own id is
                    // already a PaperDetailFragment.
                    Fragment details = getParentFragmentManager().findFragmentById(getId());
                    if (!(details instanceof PaperDetailFragment)) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        KeyboardUtil.hideKeyboard(requireActivity());
                        Fragment frag = new PaperDetailFragment();

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("paper_bundle", paper);
                        bundle.putString("paperId", paper.getId());

                        bundle.putString("userId", userId);
                        bundle.putInt("lastUserFeedback", 0);

                        frag.setArguments(bundle);

                        // The detail screen is added rather than replacing anything, so this
                        // fragment stays beneath it in the addcreate container.
                        requireActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.animator.enter_right, R.animator.exit_right)
                                .add(R.id.addcreate, frag)
                                .commit();
                    }
                }
            }

            @Override
            public void onPaperUpdated(SearchResult paper) {

            }
        };
        // Only the larger screen side reaches FeedAdapter, so a 1080 by 1920 display gives 1920 in
        // either orientation.
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        searchRecycler = view.findViewById(R.id.search_hash_recycler);
        noItemText = view.findViewById(R.id.no_item_found_txt);
        noItemImage = view.findViewById(R.id.no_item_found_img);

        layoutManager = new LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false);
        resultAdapter = new FeedAdapter(view.getContext(), new FeedAdapter.FeedActionListener() {
            @Override
            public void onReactionsRequested(String id) {
                // Checks what the addcreate container shows so that a second
                // FeedbackDetailFragment is not stacked on one already open.
                Fragment feedback = requireActivity().getSupportFragmentManager().findFragmentById(R.id.addcreate);
                if (!(feedback instanceof FeedbackDetailFragment)) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    feedback = new FeedbackDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("paperId", id);
                    feedback.setArguments(bundle);

                    requireActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.animator.enter_from_right, R.animator.none, R.animator.enter_from_right, R.animator.none)
                            .add(R.id.addcreate, feedback)
                            .commit();
                }
            }

            @Override
            public void onPaperPinned(int index, int cell, ConstraintLayout itemView, ConstraintSet constraintSet) {
            }
        }, paperListener, papers, paperIds, userId, 1, Math.max(metrics.widthPixels, metrics.heightPixels),
                null, layoutManager);

        // The header goes on before the first search, and the search reply turns it off again.
        resultAdapter.setHasHeader(true);
        searchPapers(searchTerm);

        searchRecycler.setLayoutManager(layoutManager);
        searchRecycler.setAdapter(resultAdapter);

        // Setting the first text also runs the watcher. searchPapers has already cleared
        // suggestionsEnabled, so a term starting with # can bring up suggestions once hashtags are
        // loaded.
        searchEditText.setText(searchTerm);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false leaves other actions to
                // their default handling. The lists are emptied and redrawn before the request so
                // old results vanish at once. With an empty box they stay empty and only the toast
                // shows.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchTerm = searchEditText.getText().toString();
                    paperIds.clear();
                    papers.clear();
                    resultAdapter.notifyDataSetChanged();
                    searchPapers(searchTerm);
                    return true;
                }
                return false;
            }
        });

        view.findViewById(R.id.close_fragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button removes this fragment and also pops the back stack, while
                // onBackPressed only removes it.
                getParentFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.slide_from_bottom, R.animator.push_to_bottom, R.animator.slide_from_bottom, R.animator.push_to_bottom).remove(HashSearchFragment.this).commit();
                getParentFragmentManager().popBackStack();
                KeyboardUtil.hideKeyboard(requireActivity());
            }
        });

        searchRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // When scrolling stops, every id the adapter reports as unread is sent as seen
                    // in one request. Each id must be in paperIds, because its index is used to
                    // read the paper's timestamp from papers. Two ids give two Seen elements back
                    // to back, each holding PaperId and that timestamp formatted in UTC with
                    // deadline_date_format.
                    case RecyclerView.SCROLL_STATE_IDLE:

                        ArrayList<String> unreadIds = resultAdapter.getUnreadIds();

                        if (unreadIds.size() > 0) {
                            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.deadline_date_format));
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            StringBuilder seenBuilder = new StringBuilder();

                            for (String id : unreadIds) {
                                int pos = paperIds.indexOf(id);
                                seenBuilder.append("<Seen>").append("<PaperId>").append(id).append("</PaperId>");
                                seenBuilder.append("<UpdateTime>")
                                        .append(sdf.format(new Date(papers.get(pos).getTimestamp())))
                                        .append("</UpdateTime></Seen>");
                            }
                            unreadIds.clear();
                            markPapersSeen(seenBuilder.toString());
                        }

                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes the keyboard hiding from onCreateView, here for the addcreate view, and releases
        // the adapter's player before the view goes.
        KeyboardUtil.clearKeyboardHiding(requireActivity(), requireActivity().findViewById(R.id.addcreate));
        resultAdapter.destroyPlayer();
        super.onDestroyView();

    }

    @Override
    public void onResume() {
        // Registration here and removal in onPause must stay paired.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(paperBroadcastReceiver,
                new IntentFilter("paper.broadcast"));

        super.onResume();
    }

    @Override
    public void onPause() {

        // Local broadcasts sent while this fragment is paused are not delivered to it, so updates
        // made during that time never reach the lists.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(paperBroadcastReceiver);

        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true every time, after committing the removal with the same animations as the
        // close button.
        getParentFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_from_bottom, R.animator.push_to_bottom, R.animator.slide_from_bottom, R.animator.push_to_bottom).remove(HashSearchFragment.this).commit();
        return true;
    }
}
