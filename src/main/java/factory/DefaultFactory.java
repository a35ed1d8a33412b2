package factory;

import org.jetbrains.annotations.NotNull;

import platform.PlatformFactory;
import random.BaseRandomProvider;
import app.random.ThreadRandomProvider;

public class DefaultFactory extends PlatformFactory {

    @Override
    @NotNull
    public BaseRandomProvider defaultRandom() {
        return new ThreadRandomProvider();
    }

}
