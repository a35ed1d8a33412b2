/*
 * One-argument function type whose call returns R, usable as a Kotlin Function.
 */
package app.functional;

import kotlin.Function;

public interface UnaryFunction<P1, R> extends Function<R> {
    R call(P1 p1);
}
