package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

internal class JvmThreadRandom : kotlin.random.Random() {
    val impl: Random get() = ThreadLocalRandom.current()

    // The upper bitCount bits of a random int, as the stdlib's platform random gives them
    override fun nextBits(bitCount: Int): Int = impl.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)

    /**
     * until is exclusive. from must be below until, or nextInt throws IllegalArgumentException.
     */
    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

}
