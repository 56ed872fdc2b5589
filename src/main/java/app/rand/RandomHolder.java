package app.rand;

import java.util.Random;

/** Holds one Random per thread. */
final class RandomHolder extends ThreadLocal<Random> {
    @Override
    protected Random initialValue() {
        // Each thread gets its own Random on its first get(), so threads never share one.
        return new Random();
    }
}
