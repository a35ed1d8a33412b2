package coroutines;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import org.jetbrains.annotations.NotNull;

class CoroutineIntrinsics {

    /**
     * Every call returns the same CoroutineSingletons.COROUTINE_SUSPENDED marker.
     */
    @NotNull
    public static Object getCoroutineSuspended() {
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
