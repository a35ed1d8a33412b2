/*
 * Serializable selectable option with an id, code, label, title, subtitle, summary, and enabled
 * and required flags. SearchResult keeps these in its tags map, and equality depends on the id
 * alone.
 */
package app.model;

import java.io.Serializable;

public class SelectOption implements Serializable {
    private String                          subtitle;
    private boolean                         required;
    private boolean                         enabled;
    private String                          summary;
    private String                          label;
    private String                          id;
    private String                          code;
    private String                          title;

    public boolean isEnabled() {
        return enabled;
    }

    public String getSummary() {
        return summary;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal whenever ids match; the receiver's id must be non-null or this throws
        // NullPointerException, while a null id on the other object gives false.
        return obj instanceof SelectOption && this.id.equals(((SelectOption) obj).getId());
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRequired() {
        return required;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Does nothing; the index is not stored.
     */
    public void onIndexChanged(int index) {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
