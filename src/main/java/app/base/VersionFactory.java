/*
 * Supplies the fixed version 1.5.31 that Version uses for its CURRENT constant.
 */
package app.base;

import org.jetbrains.annotations.NotNull;

final class VersionFactory {

    static {
        new VersionFactory();
    }

    private VersionFactory() {
    }

    @NotNull
    public static final Version create() {

        return new Version(1, 5, 31);
    }
}
