/*
 * Matches publishers to subscribers whose subscriptions are equal, whichever registers first.
 * Register and subscribe each add to their own list and then attach against the other list, so the
 * order of calls does not matter. Both lists are copy-on-write, so these calls can run while
 * another one iterates.
 */
package com.qualcomm.qti.gaiaclient.core.publications

import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Joins publishers and subscribers of the same subscription, whichever comes first.
 */
internal class PublicationManagerImpl : PublicationManager {

    private val publishers = CopyOnWriteArrayList<Publisher<*>>()
    private val subscribers = CopyOnWriteArrayList<Subscriber>()

    override fun register(publisher: Publisher<*>) {
        publishers.addIfAbsent(publisher)
        // addIfAbsent keeps the lists free of duplicates, and a publisher's own set ignores a
        // repeat, so registering twice attaches nothing twice.
        subscribers.filter { it.getSubscription() == publisher.subscription }
            .forEach { publisher.addSubscriber(it) }
    }

    override fun unregister(publisher: Publisher<*>) {
        // The publisher keeps the subscribers already attached to it.
        publishers.remove(publisher)
    }

    override fun subscribe(subscriber: Subscriber) {
        subscribers.addIfAbsent(subscriber)
        publishers.filter { it.subscription == subscriber.getSubscription() }
            .forEach { it.addSubscriber(subscriber) }
    }

    override fun unsubscribe(subscriber: Subscriber) {
        subscribers.remove(subscriber)
        // Removes from every publisher, not only matching ones; removing a subscriber a publisher
        // does not hold does nothing.
        publishers.forEach { it.removeSubscriber(subscriber) }
    }
}
