/*
 * An immutable department row of the org list: the id, the name and whether it can expand are all
 * fixed at construction.
 */
package model;

/** A department row of the org list. */
public class DeptModel {
    private final int id;
    private final String name;
    private final boolean expandable;

    public DeptModel(int id, String name, boolean expandable) {
        this.id = id;
        this.name = name;
        this.expandable = expandable;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public boolean isExpandable() { return expandable; }
}
