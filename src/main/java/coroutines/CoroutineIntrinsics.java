package coroutines;

import coroutines.a_2;
import coroutines.c_2;

import org.jetbrains.annotations.NotNull;

class CoroutineIntrinsics extends c_2 {

    /**
     * Every call returns the same a_2.COROUTINE_SUSPENDED marker.
     */
    @NotNull
    public static Object getCoroutineSuspended() {
        return a_2.COROUTINE_SUSPENDED;
    }
}
