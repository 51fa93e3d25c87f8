/*
 * Takes last from the stdlib's own computation, so iteration and isEmpty agree with the stdlib for
 * the same bounds and step.
 */
package ranges

/**
 * The Ints from first to last by step, like the stdlib's IntProgression, whose constructor cannot
 * be called from outside the stdlib. last is the last value actually reached, e.g. 1, 4, 7 for
 * first 1, end 8 and step 3.
 */
open class IntProgression(start: Int, endInclusive: Int, val step: Int) : Iterable<Int> {
    val first: Int = start

    // The stdlib computes the reached end; it also rejects a step of 0
    val last: Int = kotlin.ranges.IntProgression.fromClosedRange(start, endInclusive, step).last

    override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)

    /**
     * Emptiness follows the direction: first 5 and last 1 is empty for step 1, but holds 5, 4, 3,
     * 2, 1 for step -1.
     */
    open fun isEmpty(): Boolean = if (step > 0) first > last else first < last

    companion object {
        fun fromClosedRange(rangeStart: Int, rangeEnd: Int, step: Int): IntProgression =
            IntProgression(rangeStart, rangeEnd, step)
    }
}
