package com.qualcomm.qti.gaiaclient.core.publications.core

/**
 * Define the execution context for a publisher's callback.
 * UI_THREAD: The callback is executed on the main (UI) thread. Suitable for UI updates or lightweight logic.
 * BACKGROUND: The callback is executed on a background thread. Suitable for heavy computation or IO operations to avoid blocking the UI.
 */
enum class ExecutionType {
    /**
     * With no override in a subscriber, callbacks run on this thread, as the Subscriber interface
     * default shows.
     */
    UI_THREAD,
    BACKGROUND
}
