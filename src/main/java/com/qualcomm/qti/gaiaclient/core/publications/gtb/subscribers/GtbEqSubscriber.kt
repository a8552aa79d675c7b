/*
 * Declares the callbacks a listener implements to receive equaliser results, bound by default to
 * the EQ subscription.
 */
package com.qualcomm.qti.gaiaclient.core.publications.gtb.subscribers

import com.qualcomm.qti.gaiaclient.core.data.gtb.EqProfile
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.BandInfo
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription
import com.qualcomm.qti.gaiaclient.core.publications.gtb.GtbSubscriptions

interface GtbEqSubscriber: Subscriber {
    override fun getSubscription(): Subscription = GtbSubscriptions.EQ

    fun onGetEqBandsCountResponse(count: Int)
    fun onGetEqProfileResponse(profile: EqProfile)
    fun onSetEqProfileResponse()
    /**
     * Delivers the user-set configuration as a list of BandInfo entries, while both set responses
     * only acknowledge.
     */
    fun onGetEqUserSetConfigResponse(bands: List<BandInfo>)
    fun onSetEqGainsResponse()
}
