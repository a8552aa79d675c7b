package com.qualcomm.qti.gaiaclient.core.publications.core

/**
 * Subscription is an enumeration that represents different types of subscriptions
 * available in the system. Each subscription type corresponds to a specific area of interest.
 * Other enumerations (GtbSubscriptions) implement it, so it is an interface over the core ones.
 */
interface Subscription {
    enum class Core : Subscription {
        /**
         * Each publisher declares one of these values, which ties it to the subscribers of the same
         * kind.
         */
        BLUETOOTH,
        CONNECTION,
        GET_INFO,
        SET_INFO,
        MULTI_POINT
    }

    companion object {
        val BLUETOOTH: Subscription = Core.BLUETOOTH
        val CONNECTION: Subscription = Core.CONNECTION
        val GET_INFO: Subscription = Core.GET_INFO
        val SET_INFO: Subscription = Core.SET_INFO
        val MULTI_POINT: Subscription = Core.MULTI_POINT
    }
}
