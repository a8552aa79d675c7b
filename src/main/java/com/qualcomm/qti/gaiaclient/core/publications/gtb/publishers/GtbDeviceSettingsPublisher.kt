/*
 * Relays device-setting results to GtbDeviceSettingsSubscriber listeners under the DeviceSettings
 * key. These cover earbud state and values, charger case and lid status, auto power-off time,
 * factory reset and the assistant setting. Each method wraps one subscriber callback in a lambda
 * for the inherited forEachSubscriber and keeps no state of its own. Set and reset methods emit a
 * payload-free acknowledgement, while Get methods forward the decoded value.
 */
package com.qualcomm.qti.gaiaclient.core.publications.gtb.publishers

import com.qualcomm.qti.gaiaclient.core.data.gtb.ChargerLidStatus
import com.qualcomm.qti.gaiaclient.core.data.gtb.ChargerStatus
import com.qualcomm.qti.gaiaclient.core.data.gtb.EarbudState
import com.qualcomm.qti.gaiaclient.core.data.gtb.EarbudValue
import com.qualcomm.qti.gaiaclient.core.data.gtb.FeatureStatus
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription
import com.qualcomm.qti.gaiaclient.core.publications.gtb.GtbSubscriptions
import com.qualcomm.qti.gaiaclient.core.publications.gtb.subscribers.GtbDeviceSettingsSubscriber

class GtbDeviceSettingsPublisher : Publisher<GtbDeviceSettingsSubscriber>() {
    override val subscription: Subscription
        get() = GtbSubscriptions.DeviceSettings

    fun publishGetEarbudStateResponse(state: EarbudState) {
        forEachSubscriber { it.onGetEarbudStateResponse(state) }
    }

    fun publishGetEarbudValueResponse(value: EarbudValue) {
        forEachSubscriber { it.onGetEarbudValueResponse(value) }
    }

    fun publishGetChargerCaseStatusResponse(status: ChargerStatus) {
        forEachSubscriber { it.onGetChargerCaseStatusResponse(status) }
    }

    fun publishGetChargerCaseLidStatusResponse(status: ChargerLidStatus) {
        forEachSubscriber { it.onGetChargerCaseLidStatusResponse(status) }
    }

    fun publishSetAutoPowerOffTimeResponse() {
        forEachSubscriber { it.onSetAutoPowerOffTimeResponse() }
    }

    /**
     * The time is passed on as a plain Int named in minutes, with no range check here.
     */
    fun publishGetAutoPowerOffTimeResponse(mins: Int) {
        forEachSubscriber { it.onGetAutoPowerOffTimeResponse(mins) }
    }

    /**
     * No payload: subscribers learn only that the reset was answered.
     */
    fun publishFactoryResetResponse() {
        forEachSubscriber { it.onFactoryResetResponse() }
    }

    fun publishSetGoogleAssistantResponse() {
        forEachSubscriber { it.onSetGoogleAssistantResponse() }
    }

    fun publishGetGoogleAssistantResponse(mode: FeatureStatus) {
        forEachSubscriber { it.onGetGoogleAssistantResponse(mode) }
    }
}
