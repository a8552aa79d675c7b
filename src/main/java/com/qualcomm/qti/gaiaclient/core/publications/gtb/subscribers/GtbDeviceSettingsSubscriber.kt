/*
 * Declares the callbacks a listener implements to receive device-settings results for the earbuds
 * and the charger case. Read responses carry the decoded value as a typed object or an Int, while
 * onFactoryResetResponse and the set responses carry nothing and only acknowledge.
 */
package com.qualcomm.qti.gaiaclient.core.publications.gtb.subscribers

import com.qualcomm.qti.gaiaclient.core.data.gtb.ChargerLidStatus
import com.qualcomm.qti.gaiaclient.core.data.gtb.ChargerStatus
import com.qualcomm.qti.gaiaclient.core.data.gtb.EarbudState
import com.qualcomm.qti.gaiaclient.core.data.gtb.EarbudValue
import com.qualcomm.qti.gaiaclient.core.data.gtb.FeatureStatus
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription
import com.qualcomm.qti.gaiaclient.core.publications.gtb.GtbSubscriptions

interface GtbDeviceSettingsSubscriber: Subscriber {
    /**
     * Because of this default body, implementers only supply the callbacks and are routed to the
     * DeviceSettings subscription automatically.
     */
    override fun getSubscription(): Subscription = GtbSubscriptions.DeviceSettings

    fun onFactoryResetResponse()
    fun onGetEarbudStateResponse(state: EarbudState)
    fun onGetEarbudValueResponse(value: EarbudValue)
    fun onGetAutoPowerOffTimeResponse(mins: Int)
    fun onSetAutoPowerOffTimeResponse()
    fun onGetGoogleAssistantResponse(mode: FeatureStatus)
    fun onSetGoogleAssistantResponse()
    fun onGetChargerCaseStatusResponse(status: ChargerStatus)
    fun onGetChargerCaseLidStatusResponse(status: ChargerLidStatus)
}
