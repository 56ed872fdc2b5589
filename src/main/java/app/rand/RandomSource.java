package app.rand;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

public final class RandomSource extends AbstractPlatformRandom
{
    private final RandomHolder holder = new RandomHolder();

    @Override
    public Random getImpl() {
        // Fails fast with a named message if the holder yields null, instead of a
        // NullPointerException later.
        Random random = this.holder.get();
        Intrinsics.checkNotNullExpressionValue(random, "implStorage.get()");
        return random;
    }
}
