package search;

import java.util.List;

/** Receives one page of web search results for a query; page is the start index of the next page. */
public interface SearchCallback {
    void onResults(List<SearchResult> results, String query, int page);
}
