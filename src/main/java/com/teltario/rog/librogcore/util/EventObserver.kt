/*
 * Adapts Event to a plain callback: a handled event yields null, so the callback is skipped.
 */
package com.teltario.rog.librogcore.util

import androidx.lifecycle.Observer

/**
 * Observes LiveData of Event and calls onEventUnhandledContent only with content that no one
 * handled yet.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(value: Event<T>) {
        value.getContentIfNotHandled()?.let(onEventUnhandledContent)
    }
}
