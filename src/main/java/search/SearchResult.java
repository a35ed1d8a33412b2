package search;

import java.io.Serializable;

/**
 * One web search hit (a link with its title, snippet and thumbnail), passed between screens as the
 * "searchItem" extra. Not the paper model app.model.SearchResult.
 */
public class SearchResult implements Serializable {

    private String title;
    private String link;
    private String snippet;
    private String imageUrl;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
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
