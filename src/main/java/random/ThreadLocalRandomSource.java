/*
 * Backs Kotlin's platform Random with the calling thread's ThreadLocalRandom, fetched anew on
 * every getImpl call.
 */
package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.random.AbstractPlatformRandom;

import kotlin.jvm.internal.Intrinsics;

public final class ThreadLocalRandomSource extends AbstractPlatformRandom 
{

    @Override
    public Random getImpl() 
    {
        // Each thread gets its own generator instance.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "ThreadLocalRandom.current()");
        return current;
    }
}
