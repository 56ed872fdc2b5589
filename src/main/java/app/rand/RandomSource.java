package app.rand;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class RandomSource extends RandomBase
{
    private final RandomHolder holder = new RandomHolder();

    @Override
    public Random getRandom() {
        // Fails fast with a named message if the holder yields null, instead of a
        // ClassCastException or NullPointerException later.
        Object object = this.holder.get();
        Intrinsics.checkNotNullExpressionValue(object, "implStorage.get()");
        return (Random)object;
    }
}
