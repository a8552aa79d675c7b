/*
 * Routes headset commands and status through one shared singleton. Each request method reads the
 * model of DevicesActivity.headset and sends the command in one of two ways: as a
 * GaiaClientService request for R55ES, or as a call on AsusUsbManager's USB plugin for R55ES_USB.
 * For a missing headset or any other model it does nothing. Replies and notifications published by
 * GaiaClientService reach two private subscriber objects, which pass each payload to every
 * listener in a public map keyed by a caller-chosen Int. init subscribes those objects and must
 * run before anything is dispatched here, and dismiss unsubscribes them and empties every map.
 * initSetting pushes one stored device's audio, lighting, power and proximity settings by pointing
 * DevicesActivity.headset at that device for the length of the call.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.fragment

import android.content.Context
import com.teltario.armourycrate.headsetlib.device.HeadsetR55ES
import com.teltario.armourycrate.headsetlib.device.UsbR55ES
import com.teltario.armourycrate.headsetlib.helper.hid.AsusUsbManager
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.ui.device.r55es.settings.LightingSettingView
import com.teltario.armourycrate.headsetlib.ui.peripheral.PeripheralContent
import com.teltario.armourycrate.headsetlib.utils.ControlTunnelState
import com.teltario.armourycrate.headsetlib.utils.DeviceModel
import com.teltario.armourycrate.headsetlib.utils.asus.R75HeadsetFeatures
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.qtil.A2DPInformationStatus
import com.qualcomm.qti.gaiaclient.core.data.qtil.ANCLevelStatus
import com.qualcomm.qti.gaiaclient.core.data.qtil.ANCModeStatus
import com.qualcomm.qti.gaiaclient.core.data.qtil.AdaptiveANCStatus
import com.qualcomm.qti.gaiaclient.core.data.qtil.ChargingCaseStatus
import com.qualcomm.qti.gaiaclient.core.data.qtil.ChargingStatus
import com.qualcomm.qti.gaiaclient.core.data.qtil.ConnectionStatus
import com.qualcomm.qti.gaiaclient.core.data.qtil.DiracStatus
import com.qualcomm.qti.gaiaclient.core.data.qtil.EQStatus
import com.qualcomm.qti.gaiaclient.core.data.qtil.EffectStatus
import com.qualcomm.qti.gaiaclient.core.data.qtil.GamingModeStatus
import com.qualcomm.qti.gaiaclient.core.data.qtil.GestureModeStatus
import com.qualcomm.qti.gaiaclient.core.data.qtil.LEDAreaStatus
import com.qualcomm.qti.gaiaclient.core.data.qtil.LEDSwitchStatus
import com.qualcomm.qti.gaiaclient.core.data.qtil.MultiPoint
import com.qualcomm.qti.gaiaclient.core.data.qtil.ProximityStatus
import com.qualcomm.qti.gaiaclient.core.data.qtil.SkuId
import com.qualcomm.qti.gaiaclient.core.data.qtil.VPLanguageStatus
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.GetInfoSubscriber
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.MultiPointSubscriber
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetA2DPInformationRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetAdaptiveAncRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetAncLevelRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetAncModeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetChargingRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetConnectionRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetDeviceRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetDiracRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetEQRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetEffectRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetGamingModeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetLEDSwitchRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetPowerInfoRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetProximityRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetSkuIdRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetVoicePromptLanguageRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.MPCancelPairingRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.MPConnectRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.MPDeleteHistoryRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.MPDisconnectRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.MPGetHostNameRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.MPGetLinkHistoryRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.MPPairingRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.RegisterNotification
import com.qualcomm.qti.gaiaclient.core.requests.qtil.ResetToDefaultRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SaveLEDSettingsToFlashRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetAdaptiveAncRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetAncLevelRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetAncModeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetDiracRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetEqGainRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetEqGainsRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetEqSwitchRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetGamingModeSwitchRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetGestureModeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetLEDSwitchRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetLightingEffectRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetPowerSavingRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetProximityRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetVoicePromptLanguageRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.UnregisterNotification
import com.qualcomm.qti.gaiaclient.core.utils.Logger

object GtbGaiaInterface {

    /**
     * Passed as the first argument of every Logger.log call in this object, including the one in
     * initSetting, so changing it affects all of them at once.
     */
    const val LOG_METHODS = true
    const val TAG = "GtbGaiaInterface"

    /**
     * Each map below holds the listeners for one kind of reply. The Int key lets a caller replace
     * or remove only its own listener: init stores its connection listener under this object's
     * hashCode, so a second init overwrites it instead of adding a copy. mutableMapOf keeps
     * insertion order, so listeners run in the order their keys were first added, and replacing a
     * value keeps its position. A listener must not add or remove entries in the map that is
     * calling it, because dispatch iterates that map directly.
     */
    var setSkuId: MutableMap<Int, ((skuId: SkuId) -> Unit)> = mutableMapOf()
    /**
     * Fed only by onGetA2DPInformationResponse. No change notification in the subscriber writes to
     * this map.
     */
    var setA2DPInformation: MutableMap<Int, ((status: A2DPInformationStatus) -> Unit)> = mutableMapOf()
    /**
     * Receives both the answer to a read and onANCModeStatusChanged notifications, so a listener
     * cannot tell which of the two it got.
     */
    var setANCModeStatus: MutableMap<Int, ((status: ANCModeStatus) -> Unit)> = mutableMapOf()
    var setANCLevelStatus: MutableMap<Int, ((status: ANCLevelStatus) -> Unit)> = mutableMapOf()
    var setAdaptiveANCStatus: MutableMap<Int, ((status: AdaptiveANCStatus) -> Unit)> = mutableMapOf()
    /**
     * Gets the earbud and case charging state together, from both onGetChargingStatusResponse and
     * onChargingStatusChanged.
     */
    var setChargingStatus: MutableMap<Int, ((earbud: ChargingStatus, case: ChargingCaseStatus) -> Unit)> = mutableMapOf()
    var setConnectionStatus: MutableMap<Int, ((status: ConnectionStatus) -> Unit)> = mutableMapOf()
    /**
     * Listeners get the two version byte arrays as the subscriber received them. The log line
     * records only their sizes.
     */
    var setDeviceInfo: MutableMap<Int, ((earbudVersion: ByteArray, caseVersion: ByteArray) -> Unit)> = mutableMapOf()
    /**
     * The four arguments arrive as two pairs: the earbud effect status with its LED values, then
     * the case effect status with its LED values.
     */
    var setEffectStatus: MutableMap<Int, ((earbudEffect: EffectStatus, earbudLED: IntArray, caseEffect: EffectStatus, caseLED: IntArray) -> Unit)> = mutableMapOf()
    /**
     * gain is the IntArray delivered with the EQ state in the same callback.
     */
    var setEQStatus: MutableMap<Int, ((status: EQStatus, gain: IntArray) -> Unit)> = mutableMapOf()
    var setGamingModeStatus: MutableMap<Int, ((status: GamingModeStatus) -> Unit)> = mutableMapOf()
    var setLEDSwitch: MutableMap<Int, ((earbud: LEDSwitchStatus, case: LEDSwitchStatus) -> Unit)> = mutableMapOf()
    /**
     * sleep is null when the call comes from onBatteryLevelChanged and holds the reported value
     * when it comes from onGetPowerInfoResponse. left, right and case are filled by both
     * subscriber callers even though the type allows null. Unlike its neighbours this map is a
     * val, so it cannot be replaced by a new map.
     */
    val setPowerInfo: MutableMap<Int, ((sleep: Int?, left: Int?, right: Int?, case: Int?) -> Unit)> = mutableMapOf()
    var setProximityStatus: MutableMap<Int, ((status: ProximityStatus) -> Unit)> = mutableMapOf()
    var setVoicePromptLanguage: MutableMap<Int, ((status: VPLanguageStatus) -> Unit)> = mutableMapOf()
    var setDiracStatus: MutableMap<Int, ((status: DiracStatus) -> Unit)> = mutableMapOf()

    /**
     * Multipoint listeners, fed by mMultiPointSubscriber. Each Boolean map receives the status
     * flag reported for its operation.
     */
    var setMPLinkHistory: MutableMap<Int, ((links: ArrayList<MultiPoint>) -> Unit)> = mutableMapOf()
    /**
     * The first argument is the key string the subscriber receives, passed through unchanged.
     */
    var setMPHostName: MutableMap<Int, ((mac: String, name: String) -> Unit)> = mutableMapOf()
    var setMPPairing: MutableMap<Int, ((status: Boolean) -> Unit)> = mutableMapOf()
    /**
     * Separate from setMPPairing: this map gets onPairingStatusChanged notifications, while
     * setMPPairing gets onPairingResponse replies.
     */
    var setMPPairStatus: MutableMap<Int, ((status: Boolean) -> Unit)> = mutableMapOf()
    var setMPConnect: MutableMap<Int, ((status: Boolean) -> Unit)> = mutableMapOf()
    var setMPDisconnect: MutableMap<Int, ((status: Boolean) -> Unit)> = mutableMapOf()
    var setMPDeleteHistory: MutableMap<Int, ((status: Boolean) -> Unit)> = mutableMapOf()
    var setMPCancelPairing: MutableMap<Int, ((status: Boolean) -> Unit)> = mutableMapOf()

    /**
     * Subscriber handed to the publication manager in init. Every override logs the listener count
     * and payload, then calls each listener of one map in turn. Several maps are fed by both a
     * response and a Changed notification, so listeners see read results and pushed changes alike.
     */
    private val mGetInfoSubscriber = object : GetInfoSubscriber {
        override fun onGetSkuIdResponse(skuId: SkuId) {
            // The logged size shows how many listeners were registered when the reply arrived. A
            // size of 0 means the reply was dropped with no one to receive it.
            Logger.log(LOG_METHODS, TAG, "onGetSkuIdResponse", "size=${setSkuId.size}, $skuId")
            for (item in setSkuId) {
                item.value(skuId)
            }
        }

        override fun onGetA2DPInformationResponse(mA2DPInformationStatus: A2DPInformationStatus) {
            Logger.log(LOG_METHODS, TAG, "onGetA2DPInformationResponse", "size=${setA2DPInformation.size}, $mA2DPInformationStatus")
            for (item in setA2DPInformation) {
                item.value(mA2DPInformationStatus)
            }
        }

        override fun onGetANCModeStatusResponse(ancStatus: ANCModeStatus) {
            Logger.log(LOG_METHODS, TAG, "onGetANCModeStatusResponse", "size=${setANCModeStatus.size}, $ancStatus")
            for (item in setANCModeStatus) {
                item.value(ancStatus)
            }
        }

        override fun onGetANCLevelStatusResponse(ancStatus: ANCLevelStatus) {
            Logger.log(LOG_METHODS, TAG, "onGetANCLevelStatusResponse", "size=${setANCLevelStatus.size}, $ancStatus")
            for (item in setANCLevelStatus) {
                item.value(ancStatus)
            }
        }

        override fun onGetAdaptiveANCStatusResponse(ancStatus: AdaptiveANCStatus) {
            Logger.log(LOG_METHODS, TAG, "onGetAdaptiveANCStatusResponse", "size=${setAdaptiveANCStatus.size}, $ancStatus")
            for (item in setAdaptiveANCStatus) {
                item.value(ancStatus)
            }
        }

        // Same dispatch as onChargingStatusChanged below, so setChargingStatus listeners handle
        // solicited and unsolicited updates through one path.
        override fun onGetChargingStatusResponse(earbuds: ChargingStatus, status: ChargingCaseStatus) {
            Logger.log(LOG_METHODS, TAG, "onGetChargingStatusResponse", "size=${setChargingStatus.size}, $earbuds $status")
            for (item in setChargingStatus) {
                item.value(earbuds, status)
            }
        }

        override fun onGetConnectionStatusResponse(connectionStatus: ConnectionStatus) {
            Logger.log(LOG_METHODS, TAG, "onGetConnectionStatusResponse", "size=${setConnectionStatus.size}, $connectionStatus")
            for (item in setConnectionStatus) {
                item.value(connectionStatus)
            }
        }

        override fun onGetDeviceInfoResponse(earbudsVersion: ByteArray, caseVersion: ByteArray) {
            // Only the array lengths go to the log, not the version bytes.
            Logger.log(LOG_METHODS, TAG, "onGetDeviceInfoResponse", "size=${setDeviceInfo.size}, ${earbudsVersion.size} ${caseVersion.size}")
            for (item in setDeviceInfo) {
                item.value(earbudsVersion, caseVersion)
            }
        }

        override fun onGetEffectStatusResponse(earbudEffectStatus: EffectStatus, earbudLED: IntArray, caseEffectStatus: EffectStatus, caseLED: IntArray) {
            // The two LED arrays are logged by length only. Listeners receive the arrays
            // themselves.
            Logger.log(LOG_METHODS, TAG, "onGetEffectStatusResponse", "size=${setEffectStatus.size}, $earbudEffectStatus ${earbudLED.size} $caseEffectStatus ${caseLED.size}")
            for (item in setEffectStatus) {
                item.value(earbudEffectStatus, earbudLED, caseEffectStatus, caseLED)
            }
        }

        override fun onGetEQStatusResponse(eqStatus: EQStatus, gain: IntArray) {
            Logger.log(LOG_METHODS, TAG, "onGetEQStatusResponse", "size=${setEQStatus.size}, $eqStatus ${gain.size}")
            for (item in setEQStatus) {
                item.value(eqStatus, gain)
            }
        }

        override fun onGetGamingModeStatusResponse(gamingModeStatus: GamingModeStatus) {
            Logger.log(LOG_METHODS, TAG, "onGetGamingModeStatusResponse", "size=${setGamingModeStatus.size}, $gamingModeStatus")
            for (item in setGamingModeStatus) {
                item.value(gamingModeStatus)
            }
        }

        override fun onGetLEDSwitchResponse(earbudLEDStatus: LEDSwitchStatus, caseLEDSwitchStatus: LEDSwitchStatus) {
            Logger.log(LOG_METHODS, TAG, "onGetLEDSwitchResponse", "size=${setLEDSwitch.size}, $earbudLEDStatus $caseLEDSwitchStatus")
            for (item in setLEDSwitch) {
                item.value(earbudLEDStatus, caseLEDSwitchStatus)
            }
        }

        // A full power read passes its sleep value through. For example, sleep 10, left 80, right
        // 75 and case 60 reach listeners as (10, 80, 75, 60).
        override fun onGetPowerInfoResponse(sleep: Int, leftPower: Int, rightPower: Int, casePower: Int) {
            Logger.log(LOG_METHODS, TAG, "onGetPowerInfoResponse", "size=${setPowerInfo.size}, $sleep $leftPower $rightPower $casePower")
            for (item in setPowerInfo) {
                item.value(sleep, leftPower, rightPower, casePower)
            }
        }

        override fun onGetProximityStatusResponse(proximityStatus: ProximityStatus) {
            Logger.log(LOG_METHODS, TAG, "onGetProximityStatusResponse", "size=${setProximityStatus.size}, $proximityStatus")
            for (item in setProximityStatus) {
                item.value(proximityStatus)
            }
        }

        override fun onGetVoicePromptLanguageResponse(vpLanguageStatus: VPLanguageStatus) {
            Logger.log(LOG_METHODS, TAG, "onGetVoicePromptLanguageResponse", "size=${setVoicePromptLanguage.size}, $vpLanguageStatus")
            for (item in setVoicePromptLanguage) {
                item.value(vpLanguageStatus)
            }
        }

        override fun onGetDiracResponse(diracStatus: DiracStatus) {
            Logger.log(LOG_METHODS, TAG, "onGetDiracResponse", "size=${setDiracStatus.size}, $diracStatus")
            for (item in setDiracStatus) {
                item.value(diracStatus)
            }
        }

        // Battery notifications carry no sleep value, so sleep is passed as null. For example,
        // left 80, right 75 and case 60 reach setPowerInfo listeners as (null, 80, 75, 60), and
        // they must not overwrite a stored sleep value with that null.
        override fun onBatteryLevelChanged(left: Int, right: Int, case: Int) {
            Logger.log(LOG_METHODS, TAG, "onBatteryLevelChanged", "size=${setPowerInfo.size}, $left $right $case")
            for (item in setPowerInfo) {
                item.value(null, left, right, case)
            }
        }

        // Feeds the same map as onGetChargingStatusResponse, with identical arguments.
        override fun onChargingStatusChanged(earbuds: ChargingStatus, status: ChargingCaseStatus) {
            Logger.log(LOG_METHODS, TAG, "onChargingStatusChanged", "size=${setChargingStatus.size}, $earbuds $status")
            for (item in setChargingStatus) {
                item.value(earbuds, status)
            }
        }

        // Gaming mode changes share setGamingModeStatus with the read response.
        override fun onGamingModeChanged(gamingModeStatus: GamingModeStatus) {
            Logger.log(LOG_METHODS, TAG, "onGamingModeChanged", "size=${setGamingModeStatus.size}, $gamingModeStatus")
            for (item in setGamingModeStatus) {
                item.value(gamingModeStatus)
            }
        }

        // Includes the listener installed by init, so every pushed connection change also updates
        // the tunnel state of R55ES_USB items.
        override fun onConnectionStatusChanged(connectionStatus: ConnectionStatus) {
            Logger.log(LOG_METHODS, TAG, "onConnectionStatusChanged", "size=${setConnectionStatus.size}, $connectionStatus")
            for (item in setConnectionStatus) {
                item.value(connectionStatus)
            }
        }

        // Pushed ANC mode changes reach the same listeners as onGetANCModeStatusResponse.
        override fun onANCModeStatusChanged(ancStatus: ANCModeStatus) {
            Logger.log(LOG_METHODS, TAG, "onANCModeStatusChanged", "size=${setANCModeStatus.size}, $ancStatus")
            for (item in setANCModeStatus) {
                item.value(ancStatus)
            }
        }

        // Language changes share setVoicePromptLanguage with the read response.
        override fun onVPLanguageChanged(vpLanguageStatus: VPLanguageStatus) {
            Logger.log(LOG_METHODS, TAG, "onVPLanguageChanged", "size=${setVoicePromptLanguage.size}, $vpLanguageStatus")
            for (item in setVoicePromptLanguage) {
                item.value(vpLanguageStatus)
            }
        }
    }

    /**
     * Second subscriber, for multipoint link operations. Each override dispatches to one setMP
     * map. The link history map is fed by both the read response and onLinkHistoryChanged.
     */
    private val mMultiPointSubscriber = object : MultiPointSubscriber {
        override fun onGetLinkHistoryResponse(multiPoints: ArrayList<MultiPoint>) {
            // Logs the number of links, not their contents. Listeners receive the same ArrayList
            // instance.
            Logger.log(LOG_METHODS, TAG, "onGetLinkHistoryResponse", "size=${setMPLinkHistory.size}, ${multiPoints.size}")
            for (item in setMPLinkHistory) {
                item.value(multiPoints)
            }
        }

        override fun onGetHostNameResponse(key: String, name: String) {
            Logger.log(LOG_METHODS, TAG, "onGetHostNameResponse", "size=${setMPHostName.size}, $key $name")
            for (item in setMPHostName) {
                item.value(key, name)
            }
        }

        // Reply to a pairing request. Later pairing state changes go to setMPPairStatus instead.
        override fun onPairingResponse(status: Boolean) {
            Logger.log(LOG_METHODS, TAG, "onPairingResponse", "size=${setMPPairing.size}, $status")
            for (item in setMPPairing) {
                item.value(status)
            }
        }

        override fun onConnectResponse(status: Boolean) {
            Logger.log(LOG_METHODS, TAG, "onConnectResponse", "size=${setMPConnect.size}, $status")
            for (item in setMPConnect) {
                item.value(status)
            }
        }

        override fun onDisconnectResponse(status: Boolean) {
            Logger.log(LOG_METHODS, TAG, "onDisconnectResponse", "size=${setMPDisconnect.size}, $status")
            for (item in setMPDisconnect) {
                item.value(status)
            }
        }

        override fun onDeleteHistoryResponse(status: Boolean) {
            Logger.log(LOG_METHODS, TAG, "onDeleteHistoryResponse", "size=${setMPDeleteHistory.size}, $status")
            for (item in setMPDeleteHistory) {
                item.value(status)
            }
        }

        override fun onCancelPairingResponse(status: Boolean) {
            Logger.log(LOG_METHODS, TAG, "onCancelPairingResponse", "size=${setMPCancelPairing.size}, $status")
            for (item in setMPCancelPairing) {
                item.value(status)
            }
        }

        // Pushed link history changes reach the same listeners as onGetLinkHistoryResponse.
        override fun onLinkHistoryChanged(multiPoints: ArrayList<MultiPoint>) {
            Logger.log(LOG_METHODS, TAG, "onLinkHistoryChanged", "size=${setMPLinkHistory.size}, ${multiPoints.size}")
            for (item in setMPLinkHistory) {
                item.value(multiPoints)
            }
        }

        // The only writer of setMPPairStatus.
        override fun onPairingStatusChanged(status: Boolean) {
            Logger.log(LOG_METHODS, TAG, "onPairingStatusChanged", "size=${setMPPairStatus.size}, $status")
            for (item in setMPPairStatus) {
                item.value(status)
            }
        }
    }

    /**
     * Subscribes both subscribers, asks an R55ES headset for notifications and installs the
     * connection listener that mirrors link state onto USB items. The publication manager is
     * reached through ?., so a null manager skips subscribing without any error.
     */
    fun init(context: Context) {
        Logger.log(LOG_METHODS, TAG, "init")

        GaiaClientService.getPublicationManager()?.subscribe(mGetInfoSubscriber)
        GaiaClientService.getPublicationManager()?.subscribe(mMultiPointSubscriber)
        // registerNotification repeats this model check, so RegisterNotification is sent only for
        // an R55ES headset and never for USB.
        if (DevicesActivity.headset?.model == DeviceModel.R55ES) {
            registerNotification(context)
        }

        // The key is this object's hashCode, which is the same on every call, so running init
        // again replaces this listener rather than adding another. The listener updates every
        // R55ES_USB item in PeripheralContent.ITEM_MAP, not one chosen device. DISCONNECTED sets
        // ControlTunnelState.DISCONNECTED, and any other ConnectionStatus value sets CONNECTED.
        setConnectionStatus[this.hashCode()] = { status ->
            if (status == ConnectionStatus.DISCONNECTED) {
                PeripheralContent.ITEM_MAP.values.filter { it.model == DeviceModel.R55ES_USB }.forEach { device ->
                    device.controlTunnelState = ControlTunnelState.DISCONNECTED
                }
            } else {
                PeripheralContent.ITEM_MAP.values.filter { it.model == DeviceModel.R55ES_USB }.forEach { device ->
                    device.controlTunnelState = ControlTunnelState.CONNECTED
                }

            }
        }
    }

    /**
     * Reverses init. It unsubscribes both subscribers, unregisters notifications for an R55ES
     * headset, then empties every listener map. That includes entries added by other callers and
     * init's own connection listener, so tunnel state stops updating until init runs again.
     */
    fun dismiss(context: Context) {
        Logger.log(LOG_METHODS, TAG, "dismiss")

        GaiaClientService.getPublicationManager()?.unsubscribe(mGetInfoSubscriber)
        GaiaClientService.getPublicationManager()?.unsubscribe(mMultiPointSubscriber)
        if (DevicesActivity.headset?.model == DeviceModel.R55ES) {
            unregisterNotification(context)
        }

        // Clearing removes every caller's listeners, not only those added here, so any screen
        // still open must register again after the next init.
        setSkuId.clear()
        setA2DPInformation.clear()
        setANCModeStatus.clear()
        setANCLevelStatus.clear()
        setAdaptiveANCStatus.clear()
        setChargingStatus.clear()
        setConnectionStatus.clear()
        setDeviceInfo.clear()
        setEffectStatus.clear()
        setEQStatus.clear()
        setGamingModeStatus.clear()
        setLEDSwitch.clear()
        setPowerInfo.clear()
        setProximityStatus.clear()
        setVoicePromptLanguage.clear()
        setDiracStatus.clear()

        setMPLinkHistory.clear()
        setMPHostName.clear()
        setMPPairing.clear()
        setMPPairStatus.clear()
        setMPConnect.clear()
        setMPDisconnect.clear()
        setMPDeleteHistory.clear()
        setMPCancelPairing.clear()
    }

    /* Get info*/
    fun getSkuIdRequest(context: Context) {
        // This pattern is shared by every request method below. The model of
        // DevicesActivity.headset picks the transport: R55ES executes a request object through the
        // GaiaClientService request manager with the given context, and R55ES_USB calls
        // AsusUsbManager's plugin, where context is unused. A null headset or any other model
        // falls to the empty else branch, so the call does nothing. Each method returns Unit, so a
        // caller that wants the answer registers in a listener map first.
        Logger.log(LOG_METHODS, TAG, "getSkuIdRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetSkuIdRequest())
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.getSkuId()
            }

            else -> {
            }
        }
    }

    fun getA2DPInformationRequest(context: Context) {
        // There is no R55ES_USB branch, so for a USB device this sends nothing.
        Logger.log(LOG_METHODS, TAG, "getA2DPInformationRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetA2DPInformationRequest())
            }

            else -> {
            }
        }
    }

    fun getAncModeRequest(context: Context) {
        // Reads the ANC mode. The R55ES request and the USB plugin call take no arguments.
        Logger.log(LOG_METHODS, TAG, "getAncModeRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetAncModeRequest())
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.getANCModeStatus()
            }

            else -> {
            }
        }
    }

    fun getAncLevelRequest(context: Context) {
        // Reads the ANC level through the same model switch as the mode read above.
        Logger.log(LOG_METHODS, TAG, "getAncLevelRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetAncLevelRequest())
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.getANCLevelStatus()
            }

            else -> {
            }
        }
    }

    fun getAdaptiveAncRequest(context: Context) {
        // Reads the adaptive ANC state. It has no parameters beyond the context used on the R55ES
        // path.
        Logger.log(LOG_METHODS, TAG, "getAdaptiveAncRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetAdaptiveAncRequest())
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.getAdaptiveANCStatus()
            }

            else -> {
            }
        }
    }

    fun getChargingRequest(context: Context) {
        // Reads charging state for the selected model.
        Logger.log(LOG_METHODS, TAG, "getChargingRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetChargingRequest())
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.getChargingStatus()
            }

            else -> {
            }
        }
    }

    fun getConnectionRequest(context: Context) {
        // initSetting calls this first for the item it is configuring, because the model switch
        // then sees that item.
        Logger.log(LOG_METHODS, TAG, "getConnectionRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetConnectionRequest())
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.getConnectionStatus()
            }

            else -> {
            }
        }
    }

    fun getDeviceRequest(context: Context) {
        // Reads device information. setDeviceInfo listeners receive version bytes from the
        // subscriber path.
        Logger.log(LOG_METHODS, TAG, "getDeviceRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetDeviceRequest())
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.getDeviceInfo()
            }

            else -> {
            }
        }
    }

    fun getEffectRequest(context: Context) {
        // Reads the lighting effect state for the selected model.
        Logger.log(LOG_METHODS, TAG, "getEffectRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetEffectRequest())
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.getEffectStatus()
            }

            else -> {
            }
        }
    }

    fun gGetEQRequest(context: Context) {
        // Reads EQ state. Setting the switch and gains is done separately by setEqSwitchRequest
        // and setEqGainsRequest.
        Logger.log(LOG_METHODS, TAG, "gGetEQRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetEQRequest())
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.getEQStatus()
            }

            else -> {
            }
        }
    }

    fun getGamingModeRequest(context: Context) {
        // Only R55ES is handled, even though setGamingModeSwitchRequest below also has a USB
        // branch. A USB device can be switched but is not queried here.
        Logger.log(LOG_METHODS, TAG, "getGamingModeRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetGamingModeRequest())
            }

            else -> {
            }
        }
    }

    fun getLEDSwitchRequest(context: Context) {
        // Reads the LED switch state for earbud and case.
        Logger.log(LOG_METHODS, TAG, "getLEDSwitchRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetLEDSwitchRequest())
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.getLEDSwitch()
            }

            else -> {
            }
        }
    }

    fun getPowerInfoRequest(context: Context) {
        // Reads power information, including the sleep value that battery notifications lack.
        Logger.log(LOG_METHODS, TAG, "getPowerInfoRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetPowerInfoRequest())
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.getPowerInfo()
            }

            else -> {
            }
        }
    }

    fun getProximityRequest(context: Context) {
        // Reads the proximity sensor state.
        Logger.log(LOG_METHODS, TAG, "getProximityRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetProximityRequest())
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.getProximityStatus()
            }

            else -> {
            }
        }
    }

    fun getVoicePromptLanguageRequest(context: Context) {
        // Reads the voice prompt language.
        Logger.log(LOG_METHODS, TAG, "getVoicePromptLanguageRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetVoicePromptLanguageRequest())
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.getVoicePromptLanguage()
            }

            else -> {
            }
        }
    }

    fun getDiracRequest(context: Context) {
        // Reads the Dirac state. initSetting writes it with setDiracRequest.
        Logger.log(LOG_METHODS, TAG, "getDiracRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetDiracRequest())
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.getDiracStatus()
            }

            else -> {
            }
        }
    }

    /* Notification */
    private fun registerNotification(context: Context) {
        // Only R55ES sends RegisterNotification, and USB devices have no branch. init is the only
        // caller shown and already checks the model.
        Logger.log(LOG_METHODS, TAG, "registerNotification", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, RegisterNotification())
            }

            else -> {
            }
        }
    }

    private fun unregisterNotification(context: Context) {
        // Counterpart of registerNotification, called from dismiss under the same R55ES check.
        Logger.log(LOG_METHODS, TAG, "unregisterNotification", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, UnregisterNotification())
            }

            else -> {
            }
        }
    }

    /* Multipoint */
    fun mpConnectRequest(context: Context, mac: ByteArray) {
        // mac is handed unchanged to both transports. Its length and byte order are not checked
        // here.
        Logger.log(LOG_METHODS, TAG, "mpConnectRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, MPConnectRequest(mac))
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.connect(mac)
            }

            else -> {
            }
        }
    }

    fun mpDeleteHistoryRequest(context: Context, mac: ByteArray) {
        // Removes a link history entry identified by mac, through either transport.
        Logger.log(LOG_METHODS, TAG, "mpDeleteHistoryRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, MPDeleteHistoryRequest(mac))
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.deleteHistory(mac)
            }

            else -> {
            }
        }
    }

    fun mpDisconnectRequest(context: Context, mac: ByteArray) {
        // Disconnects the link identified by mac. No local state changes here, so listeners learn
        // the result from setMPDisconnect.
        Logger.log(LOG_METHODS, TAG, "mpDisconnectRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, MPDisconnectRequest(mac))
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.disconnect(mac)
            }

            else -> {
            }
        }
    }

    fun mpGetHostNameRequest(context: Context, mac: ByteArray) {
        // Asks for the host name of the link identified by mac. The reply reaches setMPHostName
        // listeners with the key string the subscriber receives.
        Logger.log(LOG_METHODS, TAG, "mpGetHostNameRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, MPGetHostNameRequest(mac))
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.getHostName(mac)
            }

            else -> {
            }
        }
    }

    fun mpGetLinkHistoryRequest(context: Context) {
        // Reads the whole link list. Results reach setMPLinkHistory, which also receives pushed
        // history changes.
        Logger.log(LOG_METHODS, TAG, "mpGetLinkHistoryRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, MPGetLinkHistoryRequest())
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.getLinkHistory()
            }

            else -> {
            }
        }
    }

    fun mpPairingRequest(context: Context) {
        // Starts pairing. The immediate reply goes to setMPPairing and later state changes to
        // setMPPairStatus.
        Logger.log(LOG_METHODS, TAG, "mpPairingRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, MPPairingRequest())
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.pairing()
            }

            else -> {
            }
        }
    }

    fun mpCancelPairingRequest(context: Context) {
        // Cancels pairing through either transport. It takes no mac.
        Logger.log(LOG_METHODS, TAG, "mpCancelPairingRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, MPCancelPairingRequest())
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.cancelPairing()
            }

            else -> {
            }
        }
    }

    /* Set headset */
    fun resetToDefaultRequest(context: Context) {
        // Resets the headset to defaults. No local settings object is touched here.
        Logger.log(LOG_METHODS, TAG, "resetToDefaultRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, ResetToDefaultRequest())
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.resetToDefault()
            }

            else -> {
            }
        }
    }

    fun saveLEDSettingsToFlashRequest(context: Context) {
        // Asks the headset to store its current LED settings in flash, separate from setting the
        // LED switch or effect.
        Logger.log(LOG_METHODS, TAG, "saveLEDSettingsToFlashRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, SaveLEDSettingsToFlashRequest())
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.saveLEDSettingsToFlash()
            }

            else -> {
            }
        }
    }

    fun setAncModeRequest(context: Context, ancStatus: ANCModeStatus) {
        // Passes the ANCModeStatus value straight through to the selected transport.
        Logger.log(LOG_METHODS, TAG, "setAncModeRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, SetAncModeRequest(ancStatus))
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.setANCMode(ancStatus)
            }

            else -> {
            }
        }
    }

    fun setAncLevelRequest(context: Context, ancStatus: ANCLevelStatus) {
        // Same routing as setAncModeRequest, for the ANC level.
        Logger.log(LOG_METHODS, TAG, "setAncLevelRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, SetAncLevelRequest(ancStatus))
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.setANCLevel(ancStatus)
            }

            else -> {
            }
        }
    }

    fun setAdaptiveAncRequest(context: Context, ancStatus: AdaptiveANCStatus) {
        // Sets the adaptive ANC state through the selected transport.
        Logger.log(LOG_METHODS, TAG, "setAdaptiveAncRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, SetAdaptiveAncRequest(ancStatus))
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.setAdaptiveANC(ancStatus)
            }

            else -> {
            }
        }
    }

    fun setEqGainRequest(context: Context, band: Int, gain: Int) {
        // Sets a single band. band and gain pass through unchanged with no range check. To send
        // every band at once, use setEqGainsRequest.
        Logger.log(LOG_METHODS, TAG, "setEqGainRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, SetEqGainRequest(band, gain))
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.setEQGain(band, gain)
            }

            else -> {
            }
        }
    }

    fun setEqGainsRequest(context: Context, gains: ByteArray) {
        // Sends the whole gain array in one request. initSetting builds it with one byte per
        // stored level.
        Logger.log(LOG_METHODS, TAG, "setEqGainsRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, SetEqGainsRequest(gains))
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.setEQGains(gains)
            }

            else -> {
            }
        }
    }

    fun setEqSwitchRequest(context: Context, eqStatus: EQStatus) {
        // Turns EQ on or off. initSetting sends this before the gains.
        Logger.log(LOG_METHODS, TAG, "setEqSwitchRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, SetEqSwitchRequest(eqStatus))
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.setEQSwitch(eqStatus)
            }

            else -> {
            }
        }
    }

    fun setGamingModeSwitchRequest(context: Context, gamingModeStatus: GamingModeStatus) {
        // Unlike getGamingModeRequest, this write has both an R55ES and a USB branch.
        Logger.log(LOG_METHODS, TAG, "setGamingModeSwitchRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, SetGamingModeSwitchRequest(gamingModeStatus))
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.setGamingModeSwitch(gamingModeStatus)
            }

            else -> {
            }
        }
    }

    fun setGestureModeRequest(context: Context, gestureModeStatus: GestureModeStatus) {
        // Sets the gesture mode. There is no matching read method or listener map in this object.
        Logger.log(LOG_METHODS, TAG, "setGestureModeRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, SetGestureModeRequest(gestureModeStatus))
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.setGestureMode(gestureModeStatus)
            }

            else -> {
            }
        }
    }

    fun setLEDSwitchRequest(context: Context, ledAreaStatus: LEDAreaStatus, ledSwitchStatus: LEDSwitchStatus) {
        // Area and on/off state are independent arguments. initSetting uses only
        // LEDAreaStatus.ONE.
        Logger.log(LOG_METHODS, TAG, "setLEDSwitchRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, SetLEDSwitchRequest(ledAreaStatus, ledSwitchStatus))
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.setLEDSwitch(ledAreaStatus, ledSwitchStatus)
            }

            else -> {
            }
        }
    }

    fun setLightingEffectRequest(context: Context, ledAreaStatus: LEDAreaStatus, one: IntArray, two: IntArray? = null) {
        // two defaults to null and, when omitted, is forwarded as null to either transport.
        // initSetting passes only one array: the effect ID followed by three colour bytes.
        Logger.log(LOG_METHODS, TAG, "setLightingEffectRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, SetLightingEffectRequest(ledAreaStatus, one, two))
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.setLightingEffect(ledAreaStatus, one, two)
            }

            else -> {
            }
        }
    }

    fun setPowerSavingRequest(context: Context, minute: Int) {
        // minute is passed through unchanged. initSetting supplies the idle mode profile's unique
        // ID as this value.
        Logger.log(LOG_METHODS, TAG, "setPowerSavingRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, SetPowerSavingRequest(minute))
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.setPowerSaving(minute)
            }

            else -> {
            }
        }
    }

    fun setProximityRequest(context: Context, proximityStatus: ProximityStatus) {
        // Sets the proximity sensor. initSetting derives the status from the feature's stored
        // switch.
        Logger.log(LOG_METHODS, TAG, "setProximityRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, SetProximityRequest(proximityStatus))
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.setProximity(proximityStatus)
            }

            else -> {
            }
        }
    }

    fun setVoicePromptLanguageRequest(context: Context, vpLanguageStatus: VPLanguageStatus) {
        // Sets the voice prompt language through the selected transport.
        Logger.log(LOG_METHODS, TAG, "setVoicePromptLanguageRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, SetVoicePromptLanguageRequest(vpLanguageStatus))
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.setVoicePromptLanguage(vpLanguageStatus)
            }

            else -> {
            }
        }
    }

    fun setDiracRequest(context: Context, diracStatus: DiracStatus) {
        // initSetting always sends this, with ON or OFF.
        Logger.log(LOG_METHODS, TAG, "setDiracRequest", DevicesActivity.headset?.model.toString())
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, SetDiracRequest(diracStatus))
            }

            DeviceModel.R55ES_USB -> {
                AsusUsbManager.getUsbPlugin()?.setDirac(diracStatus)
            }

            else -> {
            }
        }
    }

    /**
     * Pushes a stored device's settings to the headset. It looks the address up in
     * PeripheralContent.ITEM_MAP and does nothing if the address is absent. The request methods
     * route by DevicesActivity.headset, so that field holds the item for the length of the call
     * and is restored at the end. Each send uses AsusHeadsetService's active service as the
     * context; if none is active every ?.let skips silently, but the swap and restore still
     * happen. Order: connection read, Dirac, EQ switch and gains, then LED switch, lighting
     * effect, power saving and proximity for feature-bearing settings.
     */
    fun initSetting(address: String) {
        PeripheralContent.ITEM_MAP[address]?.let { item ->
            Logger.log(LOG_METHODS, "initSetting", item.name)
            // Kept so the caller's current selection, possibly null, is put back after the
            // requests.
            val old = DevicesActivity.headset
            // Must come before the requests below, since each one picks its transport from this
            // field's model.
            DevicesActivity.headset = item
            val settings = item.settings
            AsusHeadsetService.getActiveService()?.let { getConnectionRequest(it) }
            // Dirac is always sent, either ON or OFF, so the headset never keeps a setting left
            // over from another profile.
            if (settings.getAudioProfile()
                    .is_dirac()
            ) {
                AsusHeadsetService.getActiveService()?.let { setDiracRequest(it, DiracStatus.ON) }
            } else {
                AsusHeadsetService.getActiveService()?.let { setDiracRequest(it, DiracStatus.OFF) }
            }
            if (settings.getAudioProfile()
                    .is_equalizer()
            ) {
                AsusHeadsetService.getActiveService()?.let {
                    setEqSwitchRequest(
                        it,
                        EQStatus.NO
                    )
                }
                // Each stored level is multiplied by 100, truncated to Int, then to Byte. For
                // example, 0.5 becomes 50. toByte keeps only the low 8 bits, so a product above
                // 127 wraps: 2.0 gives 200, which becomes -56.
                val gains = settings.getEqualizer().map { (it * 100f).toInt().toByte() }.toByteArray()
                AsusHeadsetService.getActiveService()?.let { setEqGainsRequest(it, gains) }
            } else {
                AsusHeadsetService.getActiveService()?.let {
                    setEqSwitchRequest(
                        it,
                        EQStatus.OFF
                    )
                }
                // With the equalizer off, ten levels of 50.0 are sent. Each becomes byte 50, so
                // the headset gets ten equal gains rather than the stored curve.
                val flatLevels = DoubleArray(10)
                flatLevels.fill(50.0, 0, flatLevels.size)
                val gains = flatLevels.map { it.toInt().toByte() }.toByteArray()
                AsusHeadsetService.getActiveService()?.let { setEqGainsRequest(it, gains) }
            }

            // Only HeadsetR55ES.Settings and UsbR55ES.Settings expose features. For any other
            // settings type, feature stays null and lighting, power saving and proximity are not
            // sent.
            var feature: R75HeadsetFeatures? = null
            if (settings is HeadsetR55ES.Settings) {
                feature = settings.getFeatures()
            } else if (settings is UsbR55ES.Settings) {
                feature = settings.features
            }

            if (feature != null) {
                // The LED switch is sent for area ONE only, ON or OFF from the stored lighting
                // flag.
                if (feature.isLightingOn()) {
                    AsusHeadsetService.getActiveService()?.let {
                        setLEDSwitchRequest(
                            it,
                            LEDAreaStatus.ONE, LEDSwitchStatus.ON
                        )
                    }
                } else {
                    AsusHeadsetService.getActiveService()?.let {
                        setLEDSwitchRequest(
                            it,
                            LEDAreaStatus.ONE, LEDSwitchStatus.OFF
                        )
                    }
                }

                // The effect mode's spinner ID is the key into getModes(). The !! requires a mode
                // to exist under that key.
                val effectModePositionSpinner = feature.getHeadset().getEffectMode().getSpinnerID()
                // Custom modes take the colour from their own customColors at the mode's effect
                // pointer. Other modes use LightingSettingView.standardColors at the same pointer.
                val standardColor = if (feature.getHeadset().getModes()[effectModePositionSpinner]!!.isCustom())
                    feature.getHeadset().getModes()[effectModePositionSpinner]!!.customColors[feature.getHeadset().getModes()[effectModePositionSpinner]!!.getEffectPointer()]
                else LightingSettingView.standardColors[feature.getHeadset().getModes()[effectModePositionSpinner]!!.getEffectPointer()]
                val colors = standardColor!!.toInt()
                // Splits the colour into its three low bytes, highest first. For example, 0x3366CC
                // yields 0x33, 0x66 and 0xCC (51, 102 and 204), and bits above the low 24 are
                // dropped. The array sent is the effect mode's unique ID followed by those three
                // values.
                AsusHeadsetService.getActiveService()?.let {
                    setLightingEffectRequest(
                        it, LEDAreaStatus.ONE,
                        intArrayOf(feature.getHeadset().getEffectMode().getUniqueID(), colors shr 16 and 0xFF, colors shr 8 and 0xFF, colors and 0xFF)
                    )
                }
                // The idle mode profile's unique ID goes in as the minute argument of
                // setPowerSavingRequest.
                AsusHeadsetService.getActiveService()?.let {
                    setPowerSavingRequest(
                        it,
                        feature.getIdleModeProfiles().getUniqueID()
                    )
                }
                // The stored sensor flag maps directly: true sends ON, false sends OFF.
                val proximityStatus = if (feature.isProximitySensorOn()) ProximityStatus.ON else ProximityStatus.OFF
                AsusHeadsetService.getActiveService()?.let { setProximityRequest(it, proximityStatus) }
            }


            // Restores the earlier selection. The requests above were all routed while the item
            // was selected.
            DevicesActivity.headset = old
        }
    }
}
