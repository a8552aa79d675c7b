package com.qualcomm.qti.gaiaclient.core.publications.core

/**
 * Subscription is an enumeration that represents different types of subscriptions
 * available in the system. Each subscription type corresponds to a specific area of interest.
 */
enum class Subscription {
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
