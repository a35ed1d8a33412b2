/*
 * Builds a new Pair holding the two arguments in order.
 */
package app.base;

import org.jetbrains.annotations.NotNull;

public final class TuplesKt {

    @NotNull
    public static final <A, B> Pair<A, B> to(A first, B second) {
        return new Pair<>(first, second);
    }
}
