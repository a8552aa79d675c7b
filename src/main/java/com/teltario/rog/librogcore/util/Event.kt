/*
 * One-shot wrapper for LiveData values, read through getContentIfNotHandled or EventObserver.
 */
package com.teltario.rog.librogcore.util

/**
 * A value posted through LiveData that is handed on once: after the first read it is handled,
 * so an observer that subscribes again (a new view, a rotation) does not see it a second time.
 */
open class Event<out T>(private val content: T) {
    private var hasBeenHandled = false

    /**
     * Returns the content and marks it handled, or null when it was already handled.
     */
    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) return null
        // The flag is set before returning, so a reader that ignores the value still uses it up.
        hasBeenHandled = true
        return content
    }
}
