/*
 * Value that pairs two DataCharacter entries, either of which may be null, with a FinderPattern.
 * equals and hashCode cover all three fields and tolerate nulls, which makes keys usable in hashed
 * collections and in ListState item comparisons.
 */
package app.state;

import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;

final class StateKey {
    private final DataCharacter left;
    private final DataCharacter right;
    private final FinderPattern mode;

    StateKey(DataCharacter left, DataCharacter right, FinderPattern mode, boolean active) {
        this.left = left;
        this.right = right;
        this.mode = mode;
    }

    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null value.
     */
    private static boolean equalObjects(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    private static int hashOrZero(Object value) {
        return value == null ? 0 : value.hashCode();
    }

    FinderPattern getMode() {
        return mode;
    }

    DataCharacter getLeft() {
        return left;
    }

    DataCharacter getRight() {
        return right;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof StateKey)) return false;
        StateKey other = (StateKey) obj;
        // All three fields must match, and a null on one side matches only a null on the other.
        return equalObjects(left, other.left) && equalObjects(right, other.right) && equalObjects(mode, other.mode);
    }

    public boolean isRightEmpty() {
        return right == null;
    }

    public int hashCode() {
        // Null fields count as 0. XOR is symmetric, so swapping left and right gives the same hash
        // even though those keys are not equal.
        return hashOrZero(left) ^ hashOrZero(right) ^ hashOrZero(mode);
    }

    public String toString() {
        // Prints the pattern's value, or the word null when there is no pattern.
        return "[ " + left + " , " + right + " : " + (mode == null ? "null" : mode.getValue()) + " ]";
    }
}
