/*
 * Attaches one throwable to another as suppressed after null checks, skipping the case where both
 * are the same object, which Throwable.addSuppressed would reject.
 */
package app.base;

import kotlin.internal.PlatformImplementationsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

class SuppressedKt {
    public static void addSuppressed(@NotNull Throwable receiver, @NotNull Throwable exception) {
        Intrinsics.checkNotNullParameter(receiver, "$this$addSuppressed");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if (receiver != exception) {
            PlatformImplementationsKt.IMPLEMENTATIONS.addSuppressed(receiver, exception);
        }
    }
}
