/*
 * Serializable search entry holding text fields, flags, counts, timestamps and collections: a list
 * of PlaceItem, maps of SelectOption tags and Section sections, and integer scores. Most members
 * plainly store and return a field. setText trims its input and ignores null, equals compares only
 * ids, and onTextChanged does nothing.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SearchResult implements Serializable {
    /**
     * Typed Object, so serializing this result works only if the stored object is itself
     * serializable.
     */
    private Object          payload;
    private boolean         locked;
    private String          text;
    private String          hint;
    private String          title;
    private boolean         active;
    private long            timestamp;
    private boolean         dirty;
    private String          category;
    private String          label;
    private boolean         loaded;
    private String          description;
    private String          id;
    /**
     * Null until setTags is called; keys and values are stored exactly as the caller builds them.
     */
    private HashMap<String, SelectOption>
                            tags;
    private String          keyword;
    private String          subcategory;
    private boolean         flagged;
    private boolean         selected;
    private int             rating;
    private String          message;
    private int             count;
    private boolean         valid;
    private boolean         visible;
    private HashMap<String, Section>
                            sections;
    private long            modifiedTime;
    /**
     * Paging values are stored independently; nothing here checks pageIndex against total or
     * derives moreAvailable from them.
     */
    private boolean         moreAvailable;
    private int             total;
    private String          token;
    private String          caption;
    /**
     * Null until setScores; its values are boxed Integers, so a missing key or a stored null
     * unboxes to a NullPointerException.
     */
    private HashMap<String, Integer>
                            scores;
    private boolean         archived;
    private int             pageIndex;

    private ArrayList<PlaceItem>
                            items;

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isMoreAvailable() {
        return moreAvailable;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Does nothing and leaves text unchanged; callers that need the value stored must call
     * setText.
     */
    public void onTextChanged(String value) {
        
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show here.
     */
    public void setItems(ArrayList<PlaceItem> items) {
        this.items = items;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public void setScores(HashMap<String, Integer> scores) {
        this.scores = scores;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setTags(HashMap<String, SelectOption> tags) {
        this.tags = tags;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setMoreAvailable(boolean moreAvailable) {
        this.moreAvailable = moreAvailable;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public ArrayList<PlaceItem> getItems() {
        return items;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public Object getPayload() {
        return payload;
    }

    public void setText(String text) {
        // A null argument leaves the previous text in place rather than clearing it; otherwise
        // surrounding whitespace is removed, so "  cafe " is stored as "cafe".
        if (text != null)
            this.text = text.trim();
    }

    public String getCategory() {
        return category;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public HashMap<String, Integer> getScores() {
        return scores;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal whenever the ids match, whatever the other fields hold; the receiver's id must be
        // non-null or this throws NullPointerException, while a null id on the other object just
        // gives false.
        return obj instanceof SearchResult && this.id.equals(((SearchResult) obj).getId());
    }

    public int getRating() {
        return rating;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public HashMap<String, SelectOption> getTags() {
        return tags;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isActive() {
        return active;
    }

    public String getHint() {
        return hint;
    }

    public String getText() {
        return text;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getMessage() {
        return message;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public String getLabel() {
        return label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * Keeps the caller's map rather than a copy.
     */
    public void setSections(HashMap<String, Section> sections) {
        this.sections = sections;
    }

    public String getDescription() {
        return description;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getTotal() {
        return total;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public HashMap<String, Section> getSections() {
        return sections;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isValid() {
        return valid;
    }

}
