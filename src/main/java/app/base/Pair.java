package app.base;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a generic pair of two values.
 *
 * There is no meaning attached to values in this class, it can be used for any purpose.
 * Pair exhibits value semantics, i.e. two pairs are equal if both components are equal.
 * @param <A> type of the first value.
 * @param <B> type of the second value.
 */
public final class Pair<A, B> implements Serializable {
    private final A first;
    private final B second;

    public final A getFirst() {
        return this.first;
    }

    public final B getSecond() {
        return this.second;
    }

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public final A component1() {
        return this.first;
    }

    public final B component2() {
        return this.second;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // Identity short-circuits to true. Otherwise both components must match through
        // Intrinsics.areEqual, and any non-Pair is unequal.
        if (this != o) {
            if (o instanceof Pair) {
                Pair<?, ?> pair = (Pair<?, ?>) o;
                if (Intrinsics.areEqual(this.first, pair.first) && Intrinsics.areEqual(this.second, pair.second)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * A null component hashes as 0. For example, (null, x) gives 0*31 + x.hashCode().
     */
    @Override
    public int hashCode() {
        A first = this.first;
        // Multiplying the first hash by 31 means swapped components usually hash differently.
        int result = (first != null ? first.hashCode() : 0) * 31;
        B second = this.second;
        return result + (second != null ? second.hashCode() : 0);
    }

    @Override
    @NotNull
    public String toString() {
        // Null components print as "null", for example "(null, 2)".
        return "(" + this.first + ", " + this.second + ")";
    }
}
