package app.functional;

import app.base.Computation;

/**
 * Zero-argument variant; declares no call method of its own.
 */
public interface NullaryFunction<R> extends Computation<R> {
}
