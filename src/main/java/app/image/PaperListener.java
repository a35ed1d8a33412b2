package app.image;

import app.model.SearchResult;

/**
 * Callbacks from paper lists (feed rows, pinned strip) to the screen that hosts them.
 */
public interface PaperListener {
    void onPaperSelected(SearchResult paper);

    void onPaperUpdated(SearchResult paper);
}
