/*
 * Two-argument function type whose call returns R, usable as a Kotlin Function.
 */
package app.functional;

import kotlin.Function;

public interface BinaryFunction<P1, P2, R> extends Function<R> {
    R call(P1 p1, P2 p2);
}
