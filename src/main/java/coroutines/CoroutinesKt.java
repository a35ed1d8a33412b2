package coroutines;

import app.base.m_2;

import gb.d_2;

import coroutines.c_2;

import app.functional.p_2;

import org.jetbrains.annotations.NotNull;

/**
 * These are thin forwarders to c_2 and CoroutineIntrinsics. They add no checks of their own.
 */
public final class CoroutinesKt extends CoroutineIntrinsics {

    @NotNull
    public static <R, T> d_2<m_2> createCoroutineUnintercepted(
            @NotNull p_2<? super R, ? super d_2<? super T>, ? extends Object> block,
            R receiver,
            @NotNull d_2<? super T> completion
    ) {
        return c_2.a(block, receiver, completion);
    }

    @NotNull
    public static <T> d_2<T> intercepted(@NotNull d_2<? super T> continuation) {
        return c_2.b(continuation);
    }

    @NotNull
    public static Object getCoroutineSuspended() {
        return CoroutineIntrinsics.getCoroutineSuspended();
    }
}
