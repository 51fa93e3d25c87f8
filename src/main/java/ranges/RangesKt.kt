/*
 * Provides top-level Int helpers. downTo builds a descending progression with step -1, and the
 * coerce functions clamp a value against a single bound.
 */
package ranges

fun downTo(from: Int, to: Int): IntProgression {
    return IntProgression.fromClosedRange(from, to, -1)
}

/**
 * Passing last + 1 as the exclusive upper bound includes last itself. An empty range makes nextInt
 * throw IllegalArgumentException, which is rethrown as NoSuchElementException.
 */
fun IntRange.random(random: kotlin.random.Random): Int {
    try {
        return random.nextInt(first, last + 1)
    } catch (e: IllegalArgumentException) {
        throw NoSuchElementException(e.message)
    }
}

fun Int.coerceAtLeast(minimumValue: Int): Int =
    if (this < minimumValue) minimumValue else this

fun Long.coerceAtLeast(minimumValue: Long): Long =
    if (this < minimumValue) minimumValue else this

fun Int.coerceAtMost(maximumValue: Int): Int =
    if (this > maximumValue) maximumValue else this


fun Long.coerceAtMost(maximumValue: Long): Long =
    if (this > maximumValue) maximumValue else this
