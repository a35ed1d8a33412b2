/*
 * A serializable bean for one web search hit. The title, snippet, link and thumbnail URL are
 * filled through setters, and a selected flag marks the user's choice.
 */
package search;

import java.io.Serializable;

/**
 * A web page found by the link search and attached to a paper or vote option.
 */
public class SearchResult implements Serializable {
    private String title;
    private String snippet;
    private String link;
    private String imageUrl;
    /**
     * Not part of the search reply: SearchTask never sets it, so it stays false until setSelected
     * is called.
     */
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
