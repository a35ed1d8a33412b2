/*
 * Attaches one throwable to another as suppressed by calling Throwable.addSuppressed through
 * reflection, and hands out a FallbackThreadLocalRandom as a Random. The method lookup runs once,
 * when the nested holder class is first initialized by the first addSuppressed call. If no
 * matching method is found, addSuppressed does nothing.
 */
package app.platform;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.collections.ArraysKt;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

public class ThrowableSuppressor {

    public void addSuppressed(@NotNull Throwable cause, @NotNull Throwable exception) {
        try {
            // Reading this field triggers the holder's one-time static lookup.
            Method addSuppressedMethod = SuppressedMethodHolder.addSuppressedMethod;
            if (addSuppressedMethod != null) {
                addSuppressedMethod.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // Any failure from invoke is rethrown unchecked, including an
            // InvocationTargetException that wraps an error raised by addSuppressed itself.
            throw sneakyThrow(thrown);
        }
    }

    @NotNull
    public Random createStrategy() {
        return new FallbackThreadLocalRandom();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class SuppressedMethodHolder {

        @Nullable
        public static final Method addSuppressedMethod;

        static {
            new SuppressedMethodHolder();
            Method[] throwableMethods = Throwable.class.getMethods();
            Method found = null;
            for (Method it : throwableMethods) {
                // Picks the first public method named addSuppressed whose last parameter type is
                // Throwable.
                if (it.getName().equals("addSuppressed")
                        && ArraysKt.last(it.getParameterTypes()) == Throwable.class) {
                    found = it;
                    break;
                }
            }
            addSuppressedMethod = found;
            for (Method it1 : throwableMethods) {
                if (it1.getName().equals("getSuppressed")) {
                    break;
                }
            }
        }
    }
}
