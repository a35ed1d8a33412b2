/*
 * Value holding an ordered list of StateKey entries, a count and an active flag. The constructor
 * copies the given list into a new ArrayList, so later changes to the caller's list do not reach
 * this state. Equality and hashing use the items and the active flag but not count, so two states
 * that differ only in count compare equal.
 */
package app.state;

import java.util.ArrayList;
import java.util.List;

final class ListState {
    private final List<StateKey> items;
    private final int count;
    private final boolean active;

    ListState(List<StateKey> items, int count, boolean active) {
        this.items = new ArrayList<>(items);
        this.count = count;
        this.active = active;
    }

    List<StateKey> getItems() {
        return items;
    }

    int getCount() {
        return count;
    }

    /**
     * True when the candidate has the same keys in the same order, each compared with
     * StateKey.equals.
     */
    boolean sameItems(List<StateKey> candidate) {
        return items.equals(candidate);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ListState)) return false;
        ListState other = (ListState) obj;
        return items.equals(other.getItems()) && active == other.active;
    }

    public int hashCode() {
        return items.hashCode() ^ Boolean.valueOf(active).hashCode();
    }

    public String toString() {
        return "{ " + items + " }";
    }
}
