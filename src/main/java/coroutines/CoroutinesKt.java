/*
 * Exposes Kotlin coroutine intrinsics as static Java methods. createCoroutineUnintercepted builds
 * a continuation from a block, a receiver and a completion; intercepted wraps a continuation with
 * its context's interceptor; getCoroutineSuspended returns the suspension marker.
 */
package coroutines;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

/**
 * These are thin forwarders to IntrinsicsKt and CoroutineIntrinsics. They add no checks of their own.
 */
public final class CoroutinesKt extends CoroutineIntrinsics {

    @NotNull
    public static <R, T> Continuation<Unit> createCoroutineUnintercepted(
            @NotNull Function2<? super R, ? super Continuation<? super T>, ? extends Object> block,
            R receiver,
            @NotNull Continuation<? super T> completion
    ) {
        return IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
    }

    @NotNull
    public static <T> Continuation<T> intercepted(@NotNull Continuation<? super T> continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }

    @NotNull
    public static Object getCoroutineSuspended() {
        return CoroutineIntrinsics.getCoroutineSuspended();
    }
}
