/*
 * Declares the callbacks a listener implements to receive audio-feature results. Get responses
 * carry the value read, set responses carry no data and only acknowledge, and the two Changed
 * callbacks carry a new ANC mode or gaming-mode status.
 */
package com.qualcomm.qti.gaiaclient.core.publications.gtb.subscribers

import com.qualcomm.qti.gaiaclient.core.data.gtb.AncMode
import com.qualcomm.qti.gaiaclient.core.data.gtb.FeatureStatus
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription
import com.qualcomm.qti.gaiaclient.core.publications.gtb.GtbSubscriptions

interface GtbAudioSubscriber: Subscriber {
    /**
     * This default body ties every implementer to the Audio subscription, so
     * GtbAudioSubscriberImpl and its subclasses need no override.
     */
    override fun getSubscription(): Subscription = GtbSubscriptions.Audio
    fun onGetAncModeResponse(mode: AncMode)
    fun onSetAncModeResponse()
    fun onAncModeChanged(mode: AncMode)
    fun onGetGamingModeStatusResponse(status: FeatureStatus)
    fun onSetGamingModeStatusResponse()
    fun onGamingModeChanged(status: FeatureStatus)
    fun onGetBassBoostStatusResponse(status: FeatureStatus)
    fun onSetBassBoostStatusResponse()
    fun onGetBassBoostLevelResponse(level: Int)
    fun onSetBassBoostLevelResponse()
    fun onGetProximitySensorStatusResponse(status: FeatureStatus)
    fun onSetProximitySensorStatusResponse()
}
