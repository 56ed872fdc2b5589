package platform;

import app.rand.RandomSource;
import app.rand.RandomSource2;

/** Chooses the RandomSource2 that RandomSource2 hands out by default. */
public class RandomProvider {
    public static final RandomProvider implementation = new RandomProvider();

    public RandomSource2 defaultRandom() {
        return new RandomSource();
    }
}
