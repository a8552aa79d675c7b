/*
 * Relays audio-related results to GtbAudioSubscriber listeners under the Audio subscription key.
 * Each publish method wraps one subscriber callback in a lambda for the inherited
 * forEachSubscriber, so callers decide when events fire and the publisher keeps no state. Set
 * responses carry no payload and only signal acknowledgement, while Get responses carry the value
 * read back. The gaming mode and ANC mode "Changed" methods report changes rather than replies to
 * a request.
 */
package com.qualcomm.qti.gaiaclient.core.publications.gtb.publishers

import com.qualcomm.qti.gaiaclient.core.data.gtb.AncMode
import com.qualcomm.qti.gaiaclient.core.data.gtb.FeatureStatus
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription
import com.qualcomm.qti.gaiaclient.core.publications.gtb.GtbSubscriptions
import com.qualcomm.qti.gaiaclient.core.publications.gtb.subscribers.GtbAudioSubscriber

class GtbAudioPublisher : Publisher<GtbAudioSubscriber>() {
    /**
     * Ties this publisher to the Audio entry of GtbSubscriptions.
     */
    override val subscription: Subscription
        get() = GtbSubscriptions.Audio

    /**
     * Change notification, unlike the matching Get response further down, which answers a request.
     */
    fun publishGamingModeChanged(status: FeatureStatus) {
        forEachSubscriber { it.onGamingModeChanged(status) }
    }

    fun publishAncModeChanged(mode: AncMode) {
        forEachSubscriber { it.onAncModeChanged(mode) }
    }

    fun publishSetAncModeResponse() {
        forEachSubscriber { it.onSetAncModeResponse() }
    }

    fun publishGetAncModeResponse(mode: AncMode) {
        forEachSubscriber { it.onGetAncModeResponse(mode) }
    }

    fun publishSetBassBoostStatusResponse() {
        forEachSubscriber { it.onSetBassBoostStatusResponse() }
    }

    fun publishGetBassBoostStatusResponse(status: FeatureStatus) {
        forEachSubscriber { it.onGetBassBoostStatusResponse(status) }
    }

    fun publishSetBassBoostLevelResponse() {
        forEachSubscriber { it.onSetBassBoostLevelResponse() }
    }

    fun publishGetBassBoostLevelResponse(level: Int) {
        forEachSubscriber { it.onGetBassBoostLevelResponse(level) }
    }

    fun publishSetGamingModeStatusResponse() {
        forEachSubscriber { it.onSetGamingModeStatusResponse() }
    }

    fun publishGetGamingModeStatusResponse(status: FeatureStatus) {
        forEachSubscriber { it.onGetGamingModeStatusResponse(status) }
    }

    fun publishSetProximitySensorStatusResponse() {
        forEachSubscriber { it.onSetProximitySensorStatusResponse() }
    }

    fun publishGetProximitySensorStatusResponse(status: FeatureStatus) {
        forEachSubscriber { it.onGetProximitySensorStatusResponse(status) }
    }

}
