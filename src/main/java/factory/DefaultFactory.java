/*
 * Supplies a ThreadRandomProvider as the platform default random source, overriding the Kotlin
 * JDK7 platform implementation.
 */
package factory;

import org.jetbrains.annotations.NotNull;

import kotlin.internal.jdk7.JDK7PlatformImplementations;
import kotlin.random.Random;
import app.random.ThreadRandomProvider;

public class DefaultFactory extends JDK7PlatformImplementations {

    @Override
    @NotNull
    public Random defaultPlatformRandom() {
        return new ThreadRandomProvider();
    }

}
