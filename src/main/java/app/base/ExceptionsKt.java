/*
 * Exposes addSuppressed publicly by forwarding straight to the SuppressedKt implementation it
 * extends.
 */
package app.base;

import org.jetbrains.annotations.NotNull;

public final class ExceptionsKt extends SuppressedKt {
    public static void addSuppressed(@NotNull Throwable receiver, @NotNull Throwable exception) {
        SuppressedKt.addSuppressed(receiver, exception);
    }
}
