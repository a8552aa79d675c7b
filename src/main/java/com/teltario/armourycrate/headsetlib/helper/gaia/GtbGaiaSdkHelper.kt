/*
 * Drives the GAIA client's control connection to one headset at a time and retries it. prepare
 * must run first: it starts GaiaClientService once and subscribes mConnectionSubscriber, and
 * connectToControl and disConnectToControl do nothing until it has. connectToControl stores the
 * target address and listener and sends a ConnectionRequest. The subscriber records each reported
 * state and, for the stored address only, updates the PeripheralContent item's controlTunnelState
 * on the main thread after 500 ms. A CONNECTING report arms a 5 s timer that disconnects a stalled
 * attempt, and the DISCONNECTED that follows reconnects until the retry count passes
 * RETRY_MAX_COUNT.
 */
package com.teltario.armourycrate.headsetlib.helper.gaia

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.teltario.armourycrate.headsetlib.helper.ota.OTAHelper
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService
import com.teltario.armourycrate.headsetlib.ui.peripheral.PeripheralContent
import com.teltario.armourycrate.headsetlib.utils.ControlTunnelState
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.qualcomm.qti.gaiaclient.core.FormatType
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.Link
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.ConnectionSubscriber
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.requests.system.ConnectionRequest
import com.qualcomm.qti.gaiaclient.core.requests.system.DisconnectionRequest
import java.util.Timer
import kotlin.concurrent.schedule

object GtbGaiaSdkHelper {
    private const val TAG = "GtbGaiaSdkHelper"
    private const val LOG_METHODS = true
    /**
     * Reconnects continue while connectRetryCount <= 5, so the sixth stalled attempt (count 6)
     * ends in closeActivity instead.
     */
    private const val RETRY_MAX_COUNT = 5

    var isInitCompleted = false
    /**
     * Raised only by the retry timer. It is reset to 0 on CONNECTED, on a connect or disconnect
     * request that finds an active service, on CONNECTION_FAILED, on giving up, and by release.
     */
    private var connectRetryCount = 0
    /**
     * Holds the last state reported for any link, not just the tracked address; connectToControl,
     * disConnectToControl and the retry timer read it.
     */
    private var connectionState = ConnectionState.DISCONNECTED
    private var address: String? = null
    /**
     * Kept so automatic reconnects can reuse the caller's listener; disConnectToControl clears it,
     * which stops reconnection after a requested disconnect.
     */
    private var mListener: RequestListener<Void?, Void?, BluetoothStatus>? = null
    private var timer: Timer? = null
    /**
     * Callbacks supplied by the caller: closeActivity runs when retries are exhausted or the
     * connection fails, and showLoading runs around automatic reconnects.
     */
    var closeActivity: (() -> Unit)? = null
    var showLoading: ((isShown: Boolean) -> Unit)? = null

    /**
     * This handler uses the main looper, so the delayed state updates run on the main thread while
     * the Timer task runs on its own thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val mConnectionSubscriber = object : ConnectionSubscriber {

        override fun onConnectionStateChanged(link: Link, state: ConnectionState) {
            Logger.log(
                LOG_METHODS,
                TAG,
                "onConnectionStateChanged",
                "link=$link, state=$state",
            )
            val device = PeripheralContent.ITEM_MAP[link.bluetoothAddress]
            connectionState = state
            // device is looked up before any refresh; nothing happens for unknown addresses or
            // after address was cleared.
            if (device != null && address == link.bluetoothAddress) {
                when (state) {
                    ConnectionState.CONNECTED -> {
                        handler.postDelayed({
                            stopConnectionRetryHandler()
                            device.controlTunnelState = ControlTunnelState.CONNECTED
                            connectRetryCount = 0
                            showLoading?.invoke(false)
                        }, 500L)
                    }

                    ConnectionState.DISCONNECTED -> {

                        handler.postDelayed({
                            stopConnectionRetryHandler()
                            device.controlTunnelState = ControlTunnelState.DISCONNECTED

                            // The device list is rebuilt and the entry looked up again, so the
                            // connectState check reads the refreshed item.
                            AsusHeadsetService.getActiveService()?.let { service ->
                                PeripheralContent.listDevices(service)
                            }
                            val dev = PeripheralContent.ITEM_MAP[link.bluetoothAddress]
                            Logger.log(
                                LOG_METHODS,
                                TAG,
                                "DISCONNECTED",
                                "showLoading=$showLoading, device=${dev?.name}, connectState=${dev?.connectState}"
                            )

                            // Only a device whose connectState is 12 is reconnected, and the
                            // attempt also needs a stored listener and an active service.
                            if (dev != null && dev.connectState == 12) {
                                if (connectRetryCount <= RETRY_MAX_COUNT) {
                                    mListener?.let { listener ->
                                        showLoading?.invoke(true)
                                        AsusHeadsetService.getActiveService()?.let { service ->
                                            GaiaClientService.getRequestManager()?.execute(
                                                service, ConnectionRequest(dev.address, listener)
                                            )
                                        }
                                    }
                                } else {
                                    connectRetryCount = 0
                                    closeActivity?.invoke()
                                }
                            }
                        }, 500L)
                    }

                    ConnectionState.CONNECTING -> {
                        // The timer guard keeps repeated CONNECTING reports from stacking timers;
                        // CONNECTED or DISCONNECTED cancels it.
                        startConnectionRetryHandler()
                    }

                    ConnectionState.DISCONNECTING -> {}
                }
            }
        }

        override fun onConnectionError(link: Link, reason: BluetoothStatus) {
            Logger.log(
                LOG_METHODS,
                TAG,
                "onConnectionError",
                "link=$link, reason=$reason, closeActivity=$closeActivity, OTA=${OTAHelper.isRunning}"
            )
            // CONNECTION_FAILED is ignored while OTAHelper.isRunning, so it closes the activity
            // only outside an OTA.
            if (reason == BluetoothStatus.CONNECTION_FAILED && !OTAHelper.isRunning) {
                connectRetryCount = 0
                closeActivity?.invoke()
            }
        }
    }

    fun prepare(context: Context, formatType: FormatType) {
        // Repeated calls do nothing until release resets isInitCompleted.
        if (!isInitCompleted) {
            GaiaClientService.prepare(context, 1, formatType)
            GaiaClientService.getPublicationManager()?.subscribe(mConnectionSubscriber)
            isInitCompleted = true
        }
    }

    fun release(context: Context) {
        if (isInitCompleted) {
            isInitCompleted = false
            GaiaClientService.release(context)
            // Clears the tracked target and retry state so a later prepare starts fresh.
            connectionState = ConnectionState.DISCONNECTED
            connectRetryCount = 0
            address = null
            mListener = null
            timer = null
        }
    }

    fun connectToControl(
        address: String,
        listener: RequestListener<Void?, Void?, BluetoothStatus>
    ) {
        Logger.log(
            LOG_METHODS,
            TAG,
            "connectToControl",
            "isInitCompleted=$isInitCompleted, connectionState=$connectionState"
        )
        if (isInitCompleted) {
            // Locked on the helper object so concurrent connect and disconnect calls update
            // address and listener one at a time.
            synchronized(this) {
                // Skipped when the last state for any link is CONNECTED. If no service is active,
                // the address and listener are still stored but no request is sent.
                if (connectionState != ConnectionState.CONNECTED) {
                    GtbGaiaSdkHelper.address = address
                    GtbGaiaSdkHelper.mListener = listener

                    AsusHeadsetService.getActiveService()?.let { service ->
                        connectRetryCount = 0
                        GaiaClientService.getRequestManager()?.execute(
                            service, ConnectionRequest(address, listener)
                        )
                    }
                }
            }
        }
    }

    fun disConnectToControl() {
        Logger.log(
            LOG_METHODS,
            TAG,
            "disConnectToControl",
            "isInitCompleted=$isInitCompleted, connectionState=$connectionState"
        )
        if (isInitCompleted) {
            synchronized(this) {
                // Clearing address and listener first makes the resulting DISCONNECTED callback
                // fail the address check, so no reconnect follows.
                if (connectionState != ConnectionState.DISCONNECTING) {
                    GtbGaiaSdkHelper.address = null
                    mListener = null

                    AsusHeadsetService.getActiveService()?.let { service ->
                        connectRetryCount = 0
                        GaiaClientService.getRequestManager()?.execute(
                            service, DisconnectionRequest()
                        )
                    }
                }
            }
        }
    }

    private fun startConnectionRetryHandler() {
        if (timer == null) {
            // Fires once after 5000 ms. If the state is still CONNECTING it sends a
            // DisconnectionRequest and raises the count, which hands the retry to the DISCONNECTED
            // branch.
            Timer().also { timer = it }.schedule(5000) {
                if (connectionState == ConnectionState.CONNECTING) {
                    Logger.log(
                        LOG_METHODS,
                        TAG,
                        "startConnectionRetryHandler",
                        "retry count: ${connectRetryCount + 1}"
                    )
                    AsusHeadsetService.getActiveService()?.let { service ->
                        GaiaClientService.getRequestManager()?.execute(
                            service, DisconnectionRequest()
                        )
                        connectRetryCount += 1
                    }
                }
            }
        }
    }

    private fun stopConnectionRetryHandler() {
        // Setting timer to null lets the next CONNECTING report arm a new one.
        timer?.cancel()
        timer = null
    }
}
