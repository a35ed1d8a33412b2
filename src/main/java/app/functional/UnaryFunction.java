package app.functional;

import app.base.Computation;

/**
 * Computation taking one argument of type P1 and yielding R.
 */
public interface UnaryFunction<P1, R> extends Computation<R> {
    R call(P1 p1);
}
