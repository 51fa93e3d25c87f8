/*
 * Walks an Int progression from first by step and stops after returning the value equal to last.
 * An empty input, such as first 5 and last 1 with step 1, sets isRemaining to false, so hasNext is
 * false at once.
 */
package ranges

internal class IntProgressionIterator(first: Int, last: Int, private val step: Int) : IntIterator() {
    private val end = last
    private var isRemaining = if (step > 0) first <= last else first >= last
    private var next = if (isRemaining) first else last

    override fun hasNext(): Boolean = isRemaining

    override fun nextInt(): Int {
        val value = next
        if (value == end) {
            if (!isRemaining) throw NoSuchElementException()
            isRemaining = false
        }
        else {
            next += step
        }
        return value
    }
}
