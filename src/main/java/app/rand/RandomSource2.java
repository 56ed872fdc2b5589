package app.rand;

import java.io.Serializable;

import platform.RandomProvider;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class RandomSource2 {

    /**
     * Serializable entry point that forwards every call to the shared source, so a deserialized
     * instance still uses the current default.
     */
    public static final RandomSource2.SerializableSource DEFAULT = new RandomSource2.SerializableSource(null);
    /**
     * Resolved once at class load; all instances share this one source.
     */
    private static final RandomSource2 source = RandomProvider.implementation.defaultRandom();

    public static final RandomSource2 getSource() {
        return source;
    }

    public abstract int nextBits();

    public static final class SerializableSource extends RandomSource2 implements Serializable {
        private SerializableSource() {
        }

        public SerializableSource(DefaultConstructorMarker marker) {
            // The marker is ignored; it only exposes the private constructor publicly.
            this();
        }

        @Override
        public int nextBits() {
            return RandomSource2.getSource().nextBits();
        }
    }
}
