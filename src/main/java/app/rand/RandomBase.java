package app.rand;

import java.util.Random;

/** A RandomSource2 that takes its bits from a java.util.Random. */
public abstract class RandomBase extends RandomSource2 {
    public abstract Random getRandom();

    @Override
    public int nextBits() {
        return getRandom().nextInt();
    }
}
