package com.qualcomm.qti.gaiaclient.core.publications.gtb.subscribers

import com.qualcomm.qti.gaiaclient.core.data.gtb.AncMode
import com.qualcomm.qti.gaiaclient.core.data.gtb.FeatureStatus

/**
 * No-op base for GtbAudioSubscriber, so a listener can subclass it and override only the callbacks
 * it needs.
 */
open class GtbAudioSubscriberImpl : GtbAudioSubscriber {

    /**
     * Every override here does nothing on purpose; dropping one would make subclasses implement it
     * again.
     */
    override fun onGetAncModeResponse(mode: AncMode) {
        // intentionally empty implementation
    }

    override fun onSetAncModeResponse() {
        // intentionally empty implementation
    }

    override fun onAncModeChanged(mode: AncMode) {
        // intentionally empty implementation
    }

    override fun onGetGamingModeStatusResponse(status: FeatureStatus) {
        // intentionally empty implementation
    }

    override fun onSetGamingModeStatusResponse() {
        // intentionally empty implementation
    }

    override fun onGamingModeChanged(status: FeatureStatus) {
        // intentionally empty implementation
    }

    override fun onGetBassBoostStatusResponse(status: FeatureStatus) {
        // intentionally empty implementation
    }

    override fun onSetBassBoostStatusResponse() {
        // intentionally empty implementation
    }

    /**
     * The level arrives as a raw Int with no range check here; any bounds belong to the subclass
     * that reads it.
     */
    override fun onGetBassBoostLevelResponse(level: Int) {
        // intentionally empty implementation
    }

    override fun onSetBassBoostLevelResponse() {
        // intentionally empty implementation
    }

    override fun onGetProximitySensorStatusResponse(status: FeatureStatus) {
        // intentionally empty implementation
    }

    /**
     * Set replies carry no value, so a subclass wanting the applied state must issue a get or wait
     * for a change callback.
     */
    override fun onSetProximitySensorStatusResponse() {
        // intentionally empty implementation
    }

}
