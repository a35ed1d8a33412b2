package app.image;

/**
 * Back press callback for controls that handle it themselves.
 */

public interface BackPressHandler {
    /**
     * NoticeSeenFragment's implementation returns true on every path.
     */
    boolean onBackPressed();
}
