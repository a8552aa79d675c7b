/*
 * Relays equaliser results to GtbEqSubscriber listeners under the EQ subscription key through the
 * inherited forEachSubscriber, holding no state. Get methods forward the band count, the user band
 * list or an EqProfile, while Set methods only acknowledge.
 */
package com.qualcomm.qti.gaiaclient.core.publications.gtb.publishers

import com.qualcomm.qti.gaiaclient.core.data.gtb.EqProfile
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.BandInfo
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription
import com.qualcomm.qti.gaiaclient.core.publications.gtb.GtbSubscriptions
import com.qualcomm.qti.gaiaclient.core.publications.gtb.subscribers.GtbEqSubscriber

class GtbEqPublisher : Publisher<GtbEqSubscriber>() {
    override val subscription: Subscription
        get() = GtbSubscriptions.EQ

    fun publishGetBandsCountResponse(count: Int) {
        forEachSubscriber { it.onGetEqBandsCountResponse(count) }
    }

    /**
     * The list is handed to subscribers as is, so an empty list reaches them unchanged.
     */
    fun publishGetUserSetConfigResponse(bands: List<BandInfo>) {
        forEachSubscriber { it.onGetEqUserSetConfigResponse(bands) }
    }

    fun publishGetEqProfileResponse(profile: EqProfile) {
        forEachSubscriber { it.onGetEqProfileResponse(profile) }
    }

    fun publishSetEqProfileResponse() {
        forEachSubscriber { it.onSetEqProfileResponse() }
    }

    fun publishSetEqGainsResponse() {
        forEachSubscriber { it.onSetEqGainsResponse() }
    }
}
