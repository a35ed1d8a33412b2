/*
 * Stand-in for the web search service the app's search.SearchTask calls (stubs/): GET
 * SearchServiceUrl?q=WORDS&start=N answers the pages of its own list (stubs/pages.tsv) whose title
 * or snippet holds every word, ten a page from the 1-based start, as JSON: items[] (title, link,
 * snippet) and, while more follow, queries.nextPage[0].startIndex.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchService {
    static final int PAGE = 10;

    public static String answer(URI request) throws IOException {
        String words = "";
        int start = 1;
        for (String pair : (request.getRawQuery() == null ? "" : request.getRawQuery()).split("&")) {
            String value = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8);
            if (pair.startsWith("q="))
                words = value.trim().toLowerCase(Locale.ROOT);
            else if (pair.startsWith("start="))
                start = Math.max(1, Integer.parseInt(value));
        }
        List<String[]> found = new ArrayList<>();
        for (String line : Store.resource("stubs/pages.tsv").split("\n")) {
            String[] page = line.split("\t");
            // With no q, or with only blank words, every line is skipped, so the reply is an empty
            // items array with no queries rather than an error.
            if (line.startsWith("#") || page.length < 3 || words.isEmpty())
                continue;
            String text = (page[0] + " " + page[2]).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words.split("\\s+"))
                all &= text.contains(word);
            if (all)
                found.add(page);
        }
        JsonObject reply = new JsonObject();
        JsonArray items = new JsonArray();
        for (int i = start - 1; i < Math.min(found.size(), start - 1 + PAGE); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("title", found.get(i)[0]);
            item.addProperty("link", found.get(i)[1]);
            item.addProperty("snippet", found.get(i)[2]);
            items.add(item);
        }
        reply.add("items", items);
        if (start - 1 + PAGE < found.size()) {
            JsonObject next = new JsonObject();
            next.addProperty("startIndex", start + PAGE);
            JsonArray nextPage = new JsonArray();
            nextPage.add(next);
            JsonObject queries = new JsonObject();
            queries.add("nextPage", nextPage);
            reply.add("queries", queries);
        }
        return reply.toString();
    }
}
