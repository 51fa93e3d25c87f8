package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

internal class JvmThreadRandom : o6.a_2() {
    override fun e(): Random = ThreadLocalRandom.current()

    /**
     * until is exclusive. from must be below until, or nextInt throws IllegalArgumentException.
     */
    override fun d(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

}
