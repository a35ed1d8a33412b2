/*
 * Kotlin Function subtype for zero arguments; it declares no call method itself.
 */
package app.functional;

import kotlin.Function;

public interface NullaryFunction<R> extends Function<R> {
}
