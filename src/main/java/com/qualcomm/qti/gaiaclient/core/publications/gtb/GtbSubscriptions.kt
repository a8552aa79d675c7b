/*
 * Subscription keys that the GTB publishers return as their category.
 */
package com.qualcomm.qti.gaiaclient.core.publications.gtb

import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription

enum class GtbSubscriptions : Subscription {
    Audio,
    DeviceSettings,
    EQ
}
