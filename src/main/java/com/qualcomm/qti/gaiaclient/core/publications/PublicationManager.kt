package com.qualcomm.qti.gaiaclient.core.publications

import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber

/**
 * Publication manager definition.
 *
 * Defines methods allowing to register/unregister [Publisher<UpdateType>] instances and
 * subscribe/unsubscribe [Subscriber<UpdateType>].
 */
interface PublicationManager {

    /**
     * Registers the given [publisher] to notify updates to all [Subscriber] subscribing to it.
     *
     * @param publisher [Publisher] to register.
     */
    fun register(publisher: Publisher<*>)

    /**
     * Unregisters the given [publisher] and clear any [subscriber] referring to it.
     *
     * @param publisher [Publisher] to unregister.
     */
    fun unregister(publisher: Publisher<*>)

    /**
     * Subscribes the given [subscriber] to receive updates from the registered [Publisher] matching
     * the one defined in [Subscriber.getSubscribingPublisher].
     *
     * @param subscriber [Subscriber] to subscribe.
     */
    fun subscribe(subscriber: Subscriber)

    /**
     * Unsubscribes the given [subscriber] and then so he won't be notified anymore.
     *
     * @param subscriber [Subscriber<UpdateType>] to unsubscribe.
     */
    fun unsubscribe(subscriber: Subscriber)
}
