/*
 * Unchecked exception that carries an optional message through to RuntimeException.
 */
package app.base;

import org.jetbrains.annotations.Nullable;

public final class StubException extends RuntimeException {
    public StubException() {
    }

    public StubException(@Nullable String string) {
        super(string);
    }
}
