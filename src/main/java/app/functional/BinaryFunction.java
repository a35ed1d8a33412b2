package app.functional;

import app.base.Computation;

/**
 * Two-argument variant; arguments are passed in order p1, p2.
 */
public interface BinaryFunction<P1, P2, R> extends Computation<R> {
    R call(P1 p1, P2 p2);
}
