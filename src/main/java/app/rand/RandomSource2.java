/*
 * Exposes one Kotlin platform Random, created when the class loads, and a serializable DEFAULT
 * instance whose nextBits returns a full 32-bit value drawn from it.
 */
package app.rand;

import java.io.Serializable;

import kotlin.internal.PlatformImplementationsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.random.Random;

public abstract class RandomSource2 {

    public static final RandomSource2.SerializableSource DEFAULT = new RandomSource2.SerializableSource(null);
    private static final Random source = PlatformImplementationsKt.IMPLEMENTATIONS.defaultPlatformRandom();

    public static final Random getSource() {
        return source;
    }

    public abstract int nextBits();

    public static final class SerializableSource extends RandomSource2 implements Serializable {
        private SerializableSource() {
        }

        public SerializableSource(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public int nextBits() {
            // No bit count is taken: every call returns nextInt from the shared source, so all
            // SerializableSource instances draw from one sequence.
            return RandomSource2.getSource().nextInt();
        }
    }
}
