/*
 * Kotlin Random backed by the calling thread's ThreadLocalRandom.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

public final class ThreadRandomProvider extends AbstractPlatformRandom {
  @Override
  @NotNull
  public Random getImpl() {
    // Looked up on each call rather than stored, so each thread draws from its own generator.
    ThreadLocalRandom random = ThreadLocalRandom.current();
    Intrinsics.checkNotNullExpressionValue(random, "ThreadLocalRandom.current()");
    return random;
  }
}
