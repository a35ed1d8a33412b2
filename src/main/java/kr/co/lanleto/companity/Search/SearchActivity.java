/*
 * Lets the user type a query, fetches results in pages through SearchTask, and lists them in a
 * RecyclerView through SearchResultAdapter. The toolbar OK button returns the selected result to
 * the caller as the "searchItem" extra with RESULT_OK. A null entry at the end of the adapter list
 * marks a page in flight: fetchSearchPage appends it and onResults removes it. Together, loading,
 * lastQuery and staleQueries decide which SearchTask callbacks are shown. Searching runs only
 * after the INTERNET permission is granted, and a search attempt without it asks for the
 * permission again.
 */
package kr.co.lanleto.companity.Search;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kr.co.lanleto.everwork.R;

import util.KeyboardUtil;

import search.SearchCallback;
import search.SearchResult;
import search.SearchTask;

public class SearchActivity extends AppCompatActivity implements SearchCallback {

    EditText searchField;
    /**
     * Query whose results are on screen. onResults ignores callbacks for any other query.
     */
    String lastQuery;
    /**
     * Set by fetchSearchPage and cleared only by onResults for lastQuery. While it is set, scroll
     * paging is off and a repeated search for the same query does nothing.
     */
    boolean loading; //true if in search
    /**
     * Page number from the last accepted onResults. The value -1 keeps scroll paging off until the
     * first page arrives.
     */
    int lastPage = -1;
    /**
     * Queries that were replaced while still loading. Each entry swallows one later callback:
     * search "a", then "b" before "a" returns, and "a" is added here, so its results are dropped
     * when they come.
     */
    private final List<String> staleQueries = new ArrayList<>();
    kr.co.lanleto.companity.Search.SearchResultAdapter adapter;
    boolean hasInternetPermission = false;
    private SharedPreferences preferences;


    /**
     * Request code 12 must match the case handled in onRequestPermissionsResult.
     */
    private void requestInternetPermission(){
        if (ContextCompat.checkSelfPermission(SearchActivity.this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            // No explanation needed; request the permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.INTERNET},
                    12);
        }else{
            hasInternetPermission = true;
        }
    }

    private void applyColorTheme() {
        // A value of 2, which is also the default when nothing is stored, and any value other than
        // 1, 3, 4, 5 or 6 all give GreenTheme. onCreate calls this before setContentView, so the
        // views are inflated with the chosen theme.
        int colorSet = preferences.getInt("colorSet", 2);
        switch (colorSet) {
            default:
                setTheme(R.style.GreenTheme);
                break;
            case 1:
                setTheme(R.style.OrangeTheme);
                break;
            case 3:
                setTheme(R.style.LightGreenTheme);
                break;
            case 4:
                setTheme(R.style.LightBlueTheme);
                break;
            case 5:
                setTheme(R.style.BlueTheme);
                break;
            case 6:
                setTheme(R.style.StrongOrangeTheme);
                break;
        }
    }

    /**
     * Appends the null placeholder, which getItemViewType shows as a loading row, then starts an
     * asynchronous SearchTask. Its results come back through onResults, which expects this
     * placeholder to be the last item.
     */
    private void fetchSearchPage(String queryText, int startIndex) {
        loading = true;
        adapter.getItems().add(null);
        adapter.notifyItemInserted(adapter.getItems().size() - 1);
        SearchTask task = new SearchTask(this);
        task.setStartIndex(startIndex);
        task.execute(new String[]{queryText});

    }

    public void performSearch() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        searchField.clearFocus();
        if (hasInternetPermission) {
            String query = searchField.getText().toString();
            // The same query is already loading, so nothing is restarted and its pending results
            // still land.
            if (loading && query.equals(lastQuery)) {
                //when query is in process
            } else {
                // Clears every row, including any loading placeholder, before the new search
                // appends its own placeholder.
                int size = adapter.getItems().size();
                adapter.getItems().clear();
                adapter.notifyItemRangeRemoved(0, size);
                // The old query's pending callback must not add its results or remove the new
                // placeholder, so it is marked stale here.
                if (loading) staleQueries.add(lastQuery);
                lastQuery = query;
                fetchSearchPage(query, 1);
            }
        } else {
            requestInternetPermission();
        }
    }

    @Override
    public void onResults(List<SearchResult> results, String query, int page) {
        // Stale callbacks are consumed first. Any other query that is not lastQuery is ignored.
        if (staleQueries.remove(query)) return;
        if (query.equals(lastQuery)) {
            lastPage = page;
            loading = false;
            // Removes the placeholder from the end. Example: 10 results plus the placeholder make
            // 11 items; removing it leaves 10 and notifies removal at index 10, and a new page of
            // 10 is then inserted at 10 to 19.
            adapter.getItems().remove(adapter.getItems().size() - 1);
            adapter.notifyItemRemoved(adapter.getItems().size());
            // Null results count as empty. Loading still ends and lastPage is updated, so the next
            // downward scroll can fetch again.
            int resSize = results != null ? results.size() : 0;
            if (resSize > 0) {
                int size = adapter.getItems().size();
                adapter.getItems().addAll(results);
                adapter.notifyItemRangeInserted(size, resSize);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences must be loaded before applyColorTheme reads "colorSet".
        preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        applyColorTheme();
        setContentView(R.layout.activity_search);

        searchField = findViewById(R.id.searchET);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search. Other actions return false so
                // their default handling still runs.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(SearchActivity.this);
                finish();
            }
        });

        findViewById(R.id.toolbar_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(SearchActivity.this);
                // A result is returned only when a row is selected. Otherwise the activity
                // finishes with the default canceled result.
                if(adapter.selectedPosition != -1) {
                    Intent intent = new Intent();
                    intent.putExtra("searchItem", (Serializable) adapter.getItems().get(adapter.getSelectedPosition()));
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });

        //List and adapter init
        List<SearchResult> list = new ArrayList<>();
        adapter = new kr.co.lanleto.companity.Search.SearchResultAdapter(list, this);
        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler_view);
        recycler.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        recycler.addItemDecoration(dividerItemDecoration);

        //check intenet permission
        requestInternetPermission();

        //paging set
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Paging runs only on downward scrolls, when nothing is loading, after at least
                // one page, and while lastPage is below 31.
                if (dy > 0) //check for scroll down
                {
                    if(!loading && lastPage>-1 && lastPage < 31) {
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        // Example: 5 rows visible starting at position 15 out of 20 items gives 5
                        // + 15 >= 20, so the next fetch starts, with lastPage passed as the start
                        // index.
                        if (visibleItemCount +firstVisibleItemPosition >= totalItemCount) {
                            fetchSearchPage(lastQuery,lastPage);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 12: {
                // Only request code 12 is handled here. An empty grantResults array counts as
                // denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hasInternetPermission = true;
                } else {
                    hasInternetPermission = false;
                }
                return;
            }
        }
    }
}
