/*
 * Models a major.minor.patch version and packs it into one int, so ordering, equality and hashing
 * all compare that single code. Each component must fit in 0 to 255, or construction throws
 * IllegalArgumentException. CURRENT is set once during class initialisation from VersionFactory.
 */
package app.base;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Version implements Comparable<Version> {
    private final int code;
    private final int major;
    private final int minor;
    private final int patch;

    @NotNull
    public static final Version CURRENT;
    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.code = pack(major, minor, patch);
    }

    /**
     * Puts major, minor and patch in separate 8-bit fields: 1.5.31 gives (1 << 16) + (5 << 8) + 31
     * = 65536 + 1280 + 31 = 66847. The 0..255 check keeps the fields from overlapping, so distinct
     * versions get distinct codes.
     */
    private final int pack(int major, int minor, int patch) {
        boolean inRange;
        if (major < 0 || 255 < major) {
            inRange = false;
        } else if (minor < 0 || 255 < minor) {
            inRange = false;
        } else {
            if (patch < 0 || 255 < patch) {
                inRange = false;
            } else {
                inRange = true;
            }
        }
        if (inRange) {
            return (major << 16) + (minor << 8) + patch;
        }
        throw new IllegalArgumentException(("Version components are out of range: " + major + '.' + minor + '.' + patch).toString());
    }

    @Override
    public int compareTo(@NotNull Version other) {
        Intrinsics.checkNotNullParameter(other, "other");
        // Subtraction cannot overflow because codes lie between 0 and 16777215; for example 1.5.31
        // against 1.4.0 gives 66847 - 66560 = 287, a positive result.
        return this.code - other.code;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Version)) {
            other = null;
        }
        Version version = (Version) other;
        return version != null && this.code == version.code;
    }

    @Override
    public int hashCode() {
        return this.code;
    }

    @Override
    @NotNull
    public String toString() {
        return this.major + "." + this.minor + "." + this.patch;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new Companion(null);

        CURRENT = VersionFactory.create();
    }
}
