package x6

/**
 * Accepts objects, either suspending until a result is available or handling them directly.
 */
interface ObjectHandler {

    /**
     * Suspends while the given object is processed and returns the result.
     */
    suspend fun process(obj: Any?) : Unit

    /**
     * Handles the given object without suspending.
     */
    fun handle(obj: Any?)
}
