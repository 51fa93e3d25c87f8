/*
 * One instance, made when the class loads; java.util.Observable notifies observers only after
 * setChanged has been called.
 */
package events

import java.util.Observable

/**
 * The app-wide observable that screens watch to refresh their message lists.
 */
class MessageBus private constructor() : Observable() {
    companion object {
        private val instance = MessageBus()

        fun getInstance(): MessageBus = instance
    }
}
