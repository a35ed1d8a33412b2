/*
 * Represents an outcome as a plain Object: a success is the value itself, unwrapped, and a failure
 * is a Failure holding the thrown exception. The static helpers tell the two apart only by an
 * instanceof check against Failure, and ResultKt builds and unpacks failures the same way.
 */
package app.base;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Result<T> implements Serializable {
    @NotNull
    public static final Companion Companion = new Companion(null);

    /**
     * Returns its argument unchanged, so boxing a success adds no wrapper object.
     */
    @NotNull
    public static Object box(@Nullable Object t) {
        return t;
    }

    public static final boolean isFailure(Object obj) {
        return obj instanceof Failure;
    }

    /**
     * Exact inverse of isFailure: true ^ x flips the instanceof result, so null counts as a
     * success.
     */
    public static final boolean isSuccess(Object obj) {
        return true ^ (obj instanceof Failure);
    }

    /**
     * Wraps the exception of a failed outcome; equality and hash code follow the exception.
     */
    public static final class Failure implements Serializable {
        @NotNull
        public final Throwable exception;

        public Failure(@NotNull Throwable exception) {
            Intrinsics.checkNotNullParameter(exception, "exception");
            this.exception = exception;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            // Two failures are equal when their exceptions are equal under Intrinsics.areEqual.
            return o instanceof Failure && Intrinsics.areEqual(this.exception, ((Failure) o).exception);
        }

        @Override
        public int hashCode() {
            return this.exception.hashCode();
        }

        @Override
        @NotNull
        public String toString() {
            return "Failure(" + this.exception + ")";
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Gives null for every value that is not a Failure, null input included.
     */
    @Nullable
    public static final Throwable exceptionOrNull(Object $this$exceptionOrNull) {
        if ($this$exceptionOrNull instanceof Failure) {
            return ((Failure) $this$exceptionOrNull).exception;
        }
        return null;
    }
}
