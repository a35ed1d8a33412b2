package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import org.jetbrains.annotations.NotNull;

import pb.f_2;
import qb.a_2;

public final class ThreadRandomProvider extends a_2 {
  @Override
  @NotNull
  public Random c() {
    // Returns the calling thread's own generator; it should not be shared across threads.
    ThreadLocalRandom random = ThreadLocalRandom.current();
    f_2.c(random, "ThreadLocalRandom.current()");
    return random;
  }
}
