/*
 * Runs one search query off the main thread. doInBackground builds the request from the stored
 * service URL, the query and startIndex, reads the whole reply, and turns its items into
 * SearchResult objects. onPostExecute then hands the list, the query and the next start index to
 * the callback on the main thread. setStartIndex must be called before execute to ask for a later
 * page. Any failure yields a null list.
 */
package search;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.util.PreferenceStore;

/**
 * Fetches one page of web search results from the search service named by the "SearchServiceUrl"
 * setting (a Custom Search style JSON reply: items[] with title, link, snippet and
 * pagemap.cse_thumbnail[0].src; queries.nextPage[0].startIndex) and hands it to the callback,
 * which must be a Context.
 */
public class SearchTask extends AsyncTask<String, Void, List<SearchResult>> {

    private final SearchCallback callback;
    private final String serviceUrl;
    /**
     * The start index sent as the start parameter; it defaults to the first page.
     */
    private int startIndex = 1;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs only after
     * doInBackground returns.
     */
    private int nextIndex;
    private String query;

    public SearchTask(SearchCallback callback) {
        this.callback = callback;
        // The service URL is read once, at construction; the cast throws ClassCastException if the
        // callback is not a Context.
        this.serviceUrl = new PreferenceStore((Context) callback).getString("SearchServiceUrl", "");
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    @Override
    protected List<SearchResult> doInBackground(String... params) {
        query = params[0];
        // Preset so that, on failure, the callback still gets the requested index back.
        nextIndex = startIndex;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(serviceUrl + "?q="
                    + URLEncoder.encode(query, "UTF-8") + "&start=" + startIndex).openConnection();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                InputStream in = conn.getInputStream();
                try {
                    byte[] buf = new byte[4096];
                    // Copies the reply in chunks of up to 4096 bytes until read returns -1 at end
                    // of stream.
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                } finally {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
            JSONObject reply = new JSONObject(out.toString("UTF-8"));
            JSONArray items = reply.optJSONArray("items");
            List<SearchResult> results = new ArrayList<>();
            // A reply without items gives an empty list, not null.
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                SearchResult result = new SearchResult();
                result.setTitle(item.optString("title"));
                result.setLink(item.optString("link"));
                result.setSnippet(item.optString("snippet"));
                JSONObject pagemap = item.optJSONObject("pagemap");
                JSONArray thumbs = pagemap == null ? null : pagemap.optJSONArray("cse_thumbnail");
                if (thumbs != null && thumbs.length() > 0)
                    result.setImageUrl(thumbs.getJSONObject(0).optString("src", null));
                results.add(result);
            }
            JSONObject queries = reply.optJSONObject("queries");
            JSONArray next = queries == null ? null : queries.optJSONArray("nextPage");
            // For example, nextPage[0].startIndex of 11 yields 11. With no nextPage the value
            // falls back to 100.
            nextIndex = next != null && next.length() > 0 ? next.getJSONObject(0).optInt("startIndex", 100) : 100;
            return results;
        } catch (Exception e) {
            // Any I/O, URL or JSON error returns null, so the callback gets a null list and must
            // handle it.
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<SearchResult> results) {
        // Runs on the main thread, so the callback can update views directly.
        callback.onResults(results, query, nextIndex);
    }
}
