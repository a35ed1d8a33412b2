/*
 * Serializable group of PlaceItem entries with a name, open state, expiry time, optional limit,
 * level, size and position. All of these are set and read through plain accessors.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Section implements Serializable {
    private String                          name;
    private boolean                         open;
    private long                            expiresAt;
    /**
     * Boxed so it can be null, meaning no limit was given; setLimit accepts null.
     */
    private Integer                         limit;
    private int                             level;
    /**
     * Stored on its own; nothing here keeps it equal to the length of entries.
     */
    private int                             size;
    private int                             position;
    private ArrayList<PlaceItem>            entries;

    public int getLevel() {
        return level;
    }

    public Integer getLimit() {
        return limit;
    }

    public ArrayList<PlaceItem> getEntries() {
        return entries;
    }

    public String getName() {
        return name;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public int getPosition() {
        return position;
    }

    public int getSize() {
        return size;
    }

    public boolean isOpen() {
        return open;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Does nothing; name changes only through setName.
     */
    public void onNameChanged(String name) {

    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void setEntries(ArrayList<PlaceItem> entries) {
        this.entries = entries;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

}
