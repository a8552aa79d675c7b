/*
 * Base for typed publishers. The publication manager adds and removes subscribers, and a
 * subclass's publish method calls forEachSubscriber, which posts the action once per subscriber to
 * the main thread or to the background, as that subscriber asks.
 */
package com.qualcomm.qti.gaiaclient.core.publications.core

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Hands publications of one [Subscription] to the subscribers the publication manager gave it,
 * each on the thread its [ExecutionType] asks for.
 */
abstract class Publisher<S : Subscriber> {

    abstract val subscription: Subscription

    private val subscribers = CopyOnWriteArraySet<S>()

    /**
     * The cast is unchecked because of erasure, and the manager matches only by subscription, so
     * every subscriber of this subscription must be an S or the action throws when it runs.
     */
    @Suppress("UNCHECKED_CAST")
    fun addSubscriber(subscriber: Subscriber) {
        subscribers.add(subscriber as S)
    }

    fun removeSubscriber(subscriber: Subscriber) {
        subscribers.remove(subscriber)
    }

    protected fun forEachSubscriber(action: (S) -> Unit) {
        // Without a task manager the publication is dropped for every subscriber.
        val taskManager = GaiaClientService.taskManager ?: return
        for (subscriber in subscribers) {
            when (subscriber.getExecutionType()) {
                ExecutionType.UI_THREAD -> taskManager.runOnMain { action(subscriber) }
                ExecutionType.BACKGROUND -> taskManager.runInBackground { action(subscriber) }
            }
        }
    }
}
