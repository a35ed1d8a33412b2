/*
 * One shared INSTANCE; the private constructor blocks others, and toString prints kotlin.Unit.
 */
package app.base;

import org.jetbrains.annotations.NotNull;

public final class Unit {
    @NotNull
    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }

    @NotNull
    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
