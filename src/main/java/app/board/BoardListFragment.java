/*
 * Shows a paged, searchable list of board posts, with a spinner for choosing the board. Every
 * fetch goes through loadBoardItems. It bumps a generation counter, shows the adapter's loading
 * footer and sends a request. Its success callback appends the rows to the shared items list,
 * notifies the adapter, updates the empty-state views and advances currentPage. Scrolling to load
 * more, picking a board and submitting a search each reset or reuse the paging fields before
 * loading. Those fields and the item list are saved to the instance state and read back in
 * onCreateView.
 */
package app.board;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.common.AppUtils;
import app.config.SessionInfo;
import app.image.BackPressHandler;
import app.login.RequestSender;
import app.model2.DataSet;
import app.remote.SoapClient;
import kr.co.lanleto.companity.NewsFeedFragment;
import kr.co.lanleto.everwork.R;

public class BoardListFragment extends Fragment implements BackPressHandler {
    /**
     * This is true from the moment a request is sent until its callback runs. The scroll listener
     * reads it, and it is saved so that a restore can send the pending page again.
     */
    private boolean isLoading = false;
    /**
     * This is set once a response brings fewer rows than queryThreshold. Picking a board or
     * running a search resets it.
     */
    private boolean isLastPage = false;
    /**
     * Each call to loadBoardItems increments this counter. Callbacks compare it with the value
     * they captured, so only the newest request's response is applied.
     */
    private int loadGeneration = 0;
    /**
     * The 1-based page number sent with each request. It goes up only after a successful response.
     */
    private int currentPage = 1;
    /**
     * Used both as the page size sent to the server and as the cutoff that detects the last page.
     */
    private int queryThreshold = 20;
    /**
     * The value "0" means all boards. Both spinner position 0 and a search use it.
     */
    private String selectedBoardSeq;
    /**
     * This stays null until a search or a board pick sets it. The board-pick listener relies on
     * that null for the first load.
     */
    private String searchText;
    private int savedUiVisibility;
    private View rootView;
    private NewsFeedFragment.MenuListener menuListener;
    private EditText searchInput;
    private BoardListAdapter listAdapter;
    private ArrayList<BoardItem> items;
    private ArrayList<BoardOption> boards;
    private Spinner boardSpinner;
    private BoardSpinnerAdapter spinnerAdapter;

    /**
     * Both lists start empty, so the view can be built even if setBoards is never called.
     */
    public BoardListFragment() {
        this.items = new ArrayList<>();
        this.boards = new ArrayList<>();
    }


    /**
     * The list is used as given. The fragment inserts the All and Search entries into it, and the
     * spinner adapter shares the same list.
     */
    public void setBoards(ArrayList<BoardOption> boards) {
        this.boards = boards;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // Saved here so onDestroyView can restore the window's flags after the light status bar is applied.
        savedUiVisibility = requireActivity().getWindow().getDecorView().getSystemUiVisibility();
        // The light status bar flag exists only from API 23 on. Setting it this way replaces every
        // other visibility flag on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            requireActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

    }

    public void setMenuListener(NewsFeedFragment.MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        AppUtils.applyTextScale(requireActivity());
        rootView = inflater.inflate(R.layout.board_item_list, container, false);

        rootView.findViewById(R.id.board_menu_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null)
                    menuListener.onMenuClick();
            }
        });
        searchInput = (EditText) rootView.findViewById(R.id.et_header);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard's search action, a "Search" placeholder with a null board seq is
                // put at the top of the spinner, unless index 0 already holds one. The list is
                // then reset to page 1 and board "0" is queried with the typed text.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (boards.get(0).getBoardSeq() != null) {
                        boards.add(0, new BoardOption(null, null, "Search", "-1"));
                        spinnerAdapter.notifyDataSetChanged();
                    }
                    // Selecting position 0 can fire onItemSelected, but that listener skips
                    // entries with a null seq, so no second load starts.
                    spinnerAdapter.setSelectedPosition(0);
                    boardSpinner.setSelection(0);
                    currentPage = 1;
                    isLastPage = false;
                    items.clear();
                    listAdapter.notifyDataSetChanged();
                    searchInput.clearFocus();
                    searchText = v.getText().toString();
                    // The assignment sets selectedBoardSeq to "0" and passes that same value.
                    // searchText must already be set above, because loadBoardItems reads it when
                    // building the request.
                    loadBoardItems(selectedBoardSeq = "0");
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        // A fresh start adds "All" (board "0") at the top. A restore reads back the same keys onSaveInstanceState
        // wrote, so both sets of keys must stay in step.
        if (savedInstanceState == null) {
            // Its board seq "0" is the same value that a search and spinner position 0 send as
            // "all boards".
            boards.add(0, new BoardOption("0", "0", "All", "5"));
        } else {
            isLoading = savedInstanceState.getBoolean("isLoading");
            isLastPage = savedInstanceState.getBoolean("isLastPage");
            queryThreshold = savedInstanceState.getInt("queryThreshold");
            currentPage = savedInstanceState.getInt("currentPage");
            searchText = savedInstanceState.getString("searchText");
            selectedBoardSeq = savedInstanceState.getString("selectedBoardSeqValue");
            // The restored list replaces the field before the adapter is created below, so the
            // adapter holds the restored list.
            items = (ArrayList<BoardItem>) savedInstanceState.getSerializable("boardItemListDataArray");

            ImageView noneImage = (ImageView) rootView.findViewById(R.id.iv_board_none);
            TextView noneText = (TextView) rootView.findViewById(R.id.tv_board_none);
            // The empty-state views are shown only when nothing was loaded and no request is
            // pending.
            if (items.isEmpty() && !isLoading) {
                noneText.setVisibility(View.VISIBLE);
                noneImage.setVisibility(View.VISIBLE);
            }
        }

        // This must follow any restore of items; otherwise the adapter would keep the discarded
        // empty list.
        listAdapter = new BoardListAdapter(items);

        // A load that was still pending when state was saved has no saved result, so the same page
        // is requested again.
        if (isLoading) {
            loadBoardItems(selectedBoardSeq);
        }
        RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.list);
        if (rootView.findViewById(R.id.list) instanceof RecyclerView) {

            Context context = rootView.findViewById(R.id.list).getContext();

            LinearLayoutManager llm = new LinearLayoutManager(context);
            listView.setLayoutManager(llm);
            listView.setAdapter(listAdapter);
            // The overrides expose the fragment's paging flags to the listener. loadMore requests
            // currentPage for the selected board with the current searchText.
            listView.addOnScrollListener(new EndlessScrollListener(llm) {
                @Override
                public boolean isLoading() {
                    return isLoading;
                }

                @Override
                public boolean isLastPage() {
                    return isLastPage;
                }

                @Override
                protected void loadMore() {
                    loadBoardItems(selectedBoardSeq);
                }
            });
        }

        boardSpinner = (Spinner) rootView.findViewById(R.id.board_spinner);
        spinnerAdapter = new BoardSpinnerAdapter(requireContext(), R.layout.board_spinner_item, boards);
        spinnerAdapter.setDropDownViewResource(R.layout.board_spinner_dropdown_item);
        boardSpinner.setAdapter(spinnerAdapter);

        // Tapping anywhere on the wrapper hides the keyboard first, then opens the spinner's
        // drop-down.
        rootView.findViewById(R.id.spinner_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                boardSpinner.performClick();
            }
        });

        boardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A null seq marks the Search placeholder, and selecting it does nothing.
                if (boards.get(position).getBoardSeq() != null) {
                    // Drop the temporary "Search" entry once a real board is picked
                    if (boards.get(0).getBoardSeq() == null) {
                        boards.remove(0);
                        spinnerAdapter.notifyDataSetChanged();
                        // Removing index 0 shifts every entry up by one, so the board the user
                        // chose is now at position - 1. Reselecting it lets the next
                        // onItemSelected call take the load branch.
                        boardSpinner.setSelection(position - 1);
                    } else if (!boards.get(position).getBoardSeq().equals(selectedBoardSeq) || !"".equals(searchText)) {
                        // Position 0 is always the All entry, so "0" is used there whatever its
                        // stored seq.
                        selectedBoardSeq = position == 0 ? "0" : boards.get(position).getBoardSeq();
                        spinnerAdapter.setSelectedPosition(position);
                        rootView.findViewById(R.id.tv_board_none).setVisibility(View.GONE);
                        rootView.findViewById(R.id.iv_board_none).setVisibility(View.GONE);
                        searchInput.setText("");
                        items.clear();
                        listAdapter.notifyDataSetChanged();
                        searchText = "";
                        currentPage = 1;
                        isLastPage = false;
                        loadBoardItems(selectedBoardSeq);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return rootView;
    }

    private void hideKeyboard() {
        searchInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the flags saved in onActivityCreated.
        requireActivity().getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreateView.
        outState.putBoolean("isLoading", isLoading);
        outState.putBoolean("isLastPage", isLastPage);
        outState.putInt("queryThreshold", queryThreshold);
        outState.putInt("currentPage", currentPage);
        outState.putString("searchText", searchText);
        outState.putString("selectedBoardSeqValue", selectedBoardSeq);
        // The item list can be stored because BoardItem is Serializable.
        outState.putSerializable("boardItemListDataArray", items);
        super.onSaveInstanceState(outState);
    }

    private void loadBoardItems(String boardSeq) {
        // Suppose board A's request is generation 3 and a board change sends generation 4 before A
        // answers. A's callback then sees 3 != 4 and discards its rows.
        final int generation = ++loadGeneration;
        RequestSender.ResultListener onBoardItemRetrieveSuccess = new RequestSender.ResultListener() {
            @Override
            public void onResult(DataSet.Database db, String detail1, String detail2) {
                // A response to a request that a newer one replaced is dropped.
                if (generation != loadGeneration) return;
                // Columns are found by name in the "Query" table, so their order in the response
                // does not matter.
                DataSet.Table tb = db.tables.getTableByName("Query");

                int boardSeqIndex = tb.getColumnIndex("BoardSeq");
                int boardNameIndex = tb.getColumnIndex("BoardName");
                int seqIndex = tb.getColumnIndex("Seq");
                int categoryNameIndex = tb.getColumnIndex("CategoryName");
                int titleIndex = tb.getColumnIndex("Title");
                int bodyIndex = tb.getColumnIndex("Body");
                int begDateTimeIndex = tb.getColumnIndex("BegDateTime");
                int userSeqIndex = tb.getColumnIndex("UserSeq");
                int fileSeqIndex = tb.getColumnIndex("FileSeq");
                int lastUserSeqIndex = tb.getColumnIndex("LastUserSeq");
                int lastDateTimeIndex = tb.getColumnIndex("LastDateTime");
                int isNoticeIndex = tb.getColumnIndex("IsNotice");
                int userIdIndex = tb.getColumnIndex("UserId");
                int userNameIndex = tb.getColumnIndex("UserName");
                int deptSeqIndex = tb.getColumnIndex("DeptSeq");

                // The old size is captured before appending, so the inserted range starts right
                // after the existing rows.
                Integer itemsCount = items.size();
                for (DataSet.Row row : tb.rows) {
                    // The argument order must match the BoardItem constructor's parameter order.
                    items.add(new BoardItem(
                            row.values[boardSeqIndex],
                            row.values[boardNameIndex],
                            row.values[seqIndex],
                            row.values[categoryNameIndex],
                            row.values[titleIndex],
                            row.values[bodyIndex],
                            row.values[begDateTimeIndex],
                            row.values[userSeqIndex],
                            row.values[fileSeqIndex],
                            row.values[lastUserSeqIndex],
                            row.values[lastDateTimeIndex],
                            row.values[isNoticeIndex],
                            row.values[userIdIndex],
                            row.values[userNameIndex],
                            row.values[deptSeqIndex]
                    ));
                }

                // The footer is removed before the inserted range is notified.
                listAdapter.hideLoadingFooter();
                // With 20 existing items and 15 new rows, the difference is 15 and positions 20 to
                // 34 are reported as inserted.
                Integer itemsSizeDiff = items.size() - itemsCount;
                listAdapter.notifyItemRangeInserted(itemsCount, itemsSizeDiff);
                ImageView noneImage = (ImageView) rootView.findViewById(R.id.iv_board_none);
                TextView noneText = (TextView) rootView.findViewById(R.id.tv_board_none);

                // The empty-state views are shown only when no item exists at all after this page.
                if(items.size() == 0) {
                    noneText.setVisibility(View.VISIBLE);
                    noneImage.setVisibility(View.VISIBLE);
                } else {
                    noneText.setVisibility(View.GONE);
                    noneImage.setVisibility(View.GONE);
                }

                // A page shorter than the threshold means there is nothing more to fetch
                if (itemsSizeDiff < queryThreshold) {
                    // With a threshold of 20, a page of 20 rows leaves more to fetch, while a page
                    // of 7 rows ends paging.
                    isLastPage = true;
                }

                // This runs only on success. After an error currentPage is unchanged, so the next
                // load asks for the same page again.
                currentPage++;
                isLoading = false;
            }
        };

        SoapClient.ErrorListener onRetreieveError = new SoapClient.ErrorListener() {
            @Override
            public void onError(boolean isTimeout) {
                // A stale error is ignored so that it cannot clear the loading state of a newer
                // request.
                if (generation != loadGeneration) return;
                isLoading = false;
                listAdapter.hideLoadingFooter();
            }
        };

        // The flag is set before sending so the scroll listener does not start another load during
        // this request.
        isLoading = true;
        listAdapter.showLoadingFooter();

        // The company, app and user come from SessionInfo; the page size and page number are sent
        // as strings.
        new RequestSender(
                this.requireActivity(),
                onBoardItemRetrieveSuccess,
                0,
                onRetreieveError).sendBoardItemList(
                Integer.toString(SessionInfo.companySeq),
                Integer.toString(SessionInfo.appId),
                Integer.toString(SessionInfo.userSeq),
                boardSeq,
                searchText,
                String.valueOf(queryThreshold),
                String.valueOf(currentPage));
    }
}
