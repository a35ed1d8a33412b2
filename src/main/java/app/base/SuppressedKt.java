package app.base;

import app.platform.PlatformSuppressor;
import app.runtime.Checks;

import org.jetbrains.annotations.NotNull;

class SuppressedKt {
    public static void addSuppressed(@NotNull Throwable receiver, @NotNull Throwable exception) {
        Checks.checkNotNullParameter(receiver, "$this$addSuppressed");
        Checks.checkNotNullParameter(exception, "exception");
        // A throwable is never added to itself, because Throwable.addSuppressed rejects
        // self-suppression with IllegalArgumentException.
        if (receiver != exception) {
            PlatformSuppressor.SuppressStrategy.addSuppressed(receiver, exception);
        }
    }
}
