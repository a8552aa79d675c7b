/*
 * Manages a Bluetooth control link to a headset through the Gaia client service and mirrors the
 * headset's multipoint link list and pairing flag into the device's settings. start stores the
 * context, device and settings, builds the multipoint subscriber, prepares the service, subscribes
 * the listeners and then sets isInitCompleted; stop clears those references, unsubscribes and
 * releases the service. The connection subscriber records every state change and, for the device's
 * own address, updates controlTunnelStatus. It registers notifications 5 s after a connect and
 * sends a disconnection request if the link is still connecting after 5 s. A DISCONNECTED event
 * for the device calls stop, so start must run again before connect can issue a request.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.communicator

import android.content.Context
import com.teltario.armourycrate.asusheadsetlibrary_core.device.ControlTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceSettingsBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.MultiPointDevice
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.MultiPoint
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.Link
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.ConnectionSubscriber
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.GetInfoSubscriber
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.MultiPointSubscriber
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.requests.qtil.RegisterNotification
import com.qualcomm.qti.gaiaclient.core.requests.qtil.UnregisterNotification
import com.qualcomm.qti.gaiaclient.core.requests.system.ConnectionRequest
import com.qualcomm.qti.gaiaclient.core.requests.system.DisconnectionRequest
import java.util.Timer
import kotlin.concurrent.schedule

/**
 * Open so subclasses can supply their own device, mGetInfoSubscriber and setupSubscriber.
 */
open class CommunicatorR55ES {
    private val TAG = CommunicatorR55ES::class.simpleName.toString()

    protected open var device: DeviceBase? = null
    protected var settings: DeviceSettingsBase? = null

    protected var context: Context? = null
    var isInitCompleted: Boolean = false
    /**
     * Last state reported for any link, because it is written before the address check. connect
     * and disconnect decide whether to send a request from this value alone.
     */
    protected var connectionState: ConnectionState = ConnectionState.DISCONNECTED
    /**
     * Non-null only while a connecting timeout is pending, so repeated CONNECTING events schedule
     * a single timeout.
     */
    protected var timer: Timer? = null
    private val mConnectionSubscriber: ConnectionSubscriber = object : ConnectionSubscriber {
        override fun onConnectionStateChanged(link: Link, state: ConnectionState) {
            Logger.log(
                true,
                TAG,
                "link=$link, state=$state"
            )
            // Recorded before the device checks, so the state changes even when no device is set
            // or the link belongs to another address.
            connectionState = state
            if (device == null)
                return

            // Only events for this device's address touch the tunnel status or the timers.
            if (device?.address == link.bluetoothAddress) {
                when (state) {
                    ConnectionState.CONNECTED -> {
                        // Cancels a pending connecting timeout so it cannot disconnect a link that
                        // has just connected.
                        timer?.cancel()
                        timer = null

                        device?.controlTunnelStatus?.value = ControlTunnelStatus.CONNECTED

                        // Register for notifications once the link has stayed connected for 5 s
                        Timer().schedule(5000) {
                            // Checked when the task fires: if the link dropped within the 5 s,
                            // nothing is registered. After stop the context is null and the task
                            // does nothing.
                            if (connectionState == ConnectionState.CONNECTED) {
                                context?.let { registerNotification(it) }
                            }
                        }
                    }

                    ConnectionState.DISCONNECTED -> {
                        timer?.cancel()
                        timer = null

                        device?.controlTunnelStatus?.value = ControlTunnelStatus.DISCONNECTED

                        // stop clears device, so any later event for this link returns at the null
                        // check above.
                        context?.let {
                            if (isInitCompleted) {
                                stop(it)
                            }
                        }
                    }

                    ConnectionState.CONNECTING -> {
                        if (timer == null) {
                            // Give up the attempt if still connecting after 5 s
                            timer = Timer()
                            // Example: CONNECTING at 0 s and still CONNECTING at 5 s sends a
                            // DisconnectionRequest. If CONNECTED arrives at 2 s, the timer is
                            // cancelled first.
                            timer?.schedule(5000) {
                                if (connectionState == ConnectionState.CONNECTING) {
                                    context?.let {
                                        GaiaClientService.getRequestManager()?.execute(
                                            it,
                                            DisconnectionRequest()
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        override fun onConnectionError(link: Link, reason: BluetoothStatus) {
            Logger.log(
                true,
                TAG,
                "link=$link, reason=$reason, isOTA=${device?.isRunningOta()}"
            )
            if (reason == BluetoothStatus.CONNECTION_FAILED) {
                if (device?.isRunningOta() != null) {}
            }
        }
    }

    /**
     * Left null here, so start subscribes it only if a subclass assigns one.
     */
    protected open var mGetInfoSubscriber: GetInfoSubscriber? = null

    protected open var mMultiPointSubscriber: MultiPointSubscriber? = null

    /**
     * Applies multipoint publications to the settings object passed at construction, which it
     * keeps after the communicator's own settings field is cleared.
     */
    open class MultiPointSubscriberWrapperR55ES(
        val settings: DeviceSettingsBase?,
        val TAG: String
    ) : MultiPointSubscriber {
        /**
         * Invoked with the address of each link seen for the first time, before its
         * MultiPointDevice is added.
         */
        var getHostNameCB: ((i: ByteArray) -> Unit)? = null

        override fun onGetLinkHistoryResponse(multiPoints: ArrayList<MultiPoint>) {
            onLinkHistoryChanged(multiPoints)
        }

        override fun onGetHostNameResponse(key: String, name: String) {
            Logger.log(
                true,
                TAG,
                "key:$key, name:$name"
            )
            // Every stored entry with the matching key is renamed; an unknown key changes nothing.
            settings?.multiPointDevices?.let {
                for (device in it) {
                    if (device.key == key) {
                        device.name = name
                    }
                }
            }
        }

        override fun onPairingResponse(status: Boolean) {
            Logger.log(
                true,
                TAG,
                status.toString()
            )
            // Only a successful response sets pairing; a failed one leaves the flag as it was.
            if (status) {
                settings?.pairing = true
            }
        }

        override fun onConnectResponse(status: Boolean) {
            Logger.log(
                true,
                TAG,
                status.toString()
            )
        }

        override fun onDisconnectResponse(status: Boolean) {
            Logger.log(
                true,
                TAG,
                status.toString()
            )
        }

        override fun onDeleteHistoryResponse(status: Boolean) {
            Logger.log(
                true,
                TAG,
                status.toString()
            )
        }

        override fun onCancelPairingResponse(status: Boolean) {
            Logger.log(
                true,
                TAG,
                status.toString()
            )
            if (status) {
                settings?.pairing = false
            }
        }

        /**
         * Reconciles stored devices with the reported links by key. Example: stored {A,B},
         * reported {B,C}: A is removed, C is added after a host-name callback, then B and C take
         * status and type from the report.
         */
        override fun onLinkHistoryChanged(multiPoints: ArrayList<MultiPoint>) {
            Logger.log(
                true,
                TAG,
                multiPoints.joinToString(", ")
            )
            // With null settings this is empty, so every reported key counts as new. The host-name
            // callback still fires, but nothing is added.
            val devices = settings?.multiPointDevices ?: ArrayList<MultiPointDevice>()
            val linksKeyMap = multiPoints.map { it.key }.toSet()
            val deviceKeyMap = devices.map { it.key }.toSet()

            val newDevicesToAdd = linksKeyMap - deviceKeyMap
            for (keyToRemove in deviceKeyMap - linksKeyMap) {
                settings?.multiPointDevices?.removeAll { it.key == keyToRemove }
            }

            for (keyToAdd in newDevicesToAdd) {
                // If a key is reported twice, the set keeps it once and find uses the first match.
                multiPoints.find { it.key == keyToAdd }?.apply {
                    getHostNameCB?.invoke(address)
                    settings?.multiPointDevices?.add(
                        MultiPointDevice(
                            key,
                            address,
                            status,
                            type
                        )
                    )
                }
            }

            // Re-read after the removals and additions so the update covers both existing and
            // newly added devices.
            val nullableDevices =
                settings?.multiPointDevices ?: ArrayList<MultiPointDevice>()
            for (device in nullableDevices) {
                multiPoints.find { it.key == device.key }?.apply {
                    device.connected = this.status
                    device.type = this.type
                }
            }
        }

        override fun onPairingStatusChanged(status: Boolean) {
            Logger.log(
                true,
                TAG,
                status.toString()
            )
            // Mirrors the reported flag directly, unlike the pairing and cancel responses, which
            // change it only on success.
            settings?.pairing = status
        }
    }

    /**
     * Called from start after settings is assigned, so the wrapper captures the current settings.
     */
    open fun setupSubscriber() {
        mMultiPointSubscriber = MultiPointSubscriberWrapperR55ES(settings, TAG)
    }

    open fun start(context: Context, device: DeviceBase) {
        Logger.log(
            true,
            TAG,
            ""
        )
        this.context = context
        this.device = device

        // Replaced only when the device has settings; otherwise the previous value, null after
        // stop, stays.
        device.settings?.let {
            settings = it
        }

        setupSubscriber()

        // Prepared before subscribing, since the publication manager is obtained from the service.
        GaiaClientService.prepare(context)

        GaiaClientService.getPublicationManager()?.subscribe(mConnectionSubscriber)

            mGetInfoSubscriber?.let {
                GaiaClientService.getPublicationManager()?.subscribe(it)
            }

            mMultiPointSubscriber?.let {
                GaiaClientService.getPublicationManager()?.subscribe(it)
            }

        // Set last; the DISCONNECTED handler and connect/disconnect check it.
        isInitCompleted = true
    }

    fun stop(context:Context) {
        Logger.log(
            true,
            TAG,
            ""
        )
        // Each teardown step below has its own try, so a failing unsubscribe or release does not
        // skip the remaining steps.
        isInitCompleted = false
        settings = null
        device = null
        try {
            mMultiPointSubscriber?.let {
                GaiaClientService.getPublicationManager()?.unsubscribe(it)
            }
        } catch (_: Exception) {
        }
        try {
            mGetInfoSubscriber?.let {
                GaiaClientService.getPublicationManager()?.unsubscribe(it)
            }
        } catch (_: Exception) {
        }
        try {
            GaiaClientService.getPublicationManager()?.unsubscribe(mConnectionSubscriber)
        } catch (_: Exception) {
        }
        try {
            GaiaClientService.release(context)
        } catch (_: Exception) {
        }
        timer = null
        // Pending 5 s tasks read context through a null check, so after this they send nothing.
        this.context = null
    }

    /**
     * Sent by the delayed task after a connect. disconnect pairs it with unregisterNotification.
     */
    fun registerNotification(context: Context) {
        Logger.log(
            true,
            TAG,
            ""
        )
        GaiaClientService.getRequestManager()?.execute(context, RegisterNotification())
    }

    fun unregisterNotification(context: Context) {
        Logger.log(
            true,
            TAG,
            ""
        )
        GaiaClientService.getRequestManager()?.execute(context, UnregisterNotification())
    }

    fun connect(context: Context, requestListener: RequestListener<Void, Void, BluetoothStatus>) {
        Logger.log(
            true,
            TAG,
            "isInitCompleted=$isInitCompleted, connectionState=" + connectionState
        )
        // Returns early only when init is incomplete while a device is still set. With no device,
        // the request block below sends nothing.
        if (!isInitCompleted && device != null) {
            return
        }
        synchronized(this) {
            // A request goes out only from DISCONNECTED; while CONNECTING or CONNECTED the call
            // does nothing. The listener receives the request's outcome.
            if (connectionState == ConnectionState.DISCONNECTED) {
                device?.let {
                    GaiaClientService.getRequestManager()
                        ?.execute(context, ConnectionRequest(it.address, requestListener))
                }
            }
        }
    }

    fun disconnect(context: Context) {
        Logger.log(
            true,
            TAG,
            "isInitCompleted=$isInitCompleted, connectionState=" + connectionState
        )
        if (!isInitCompleted) {
            return
        }
        synchronized(this) {
            if (connectionState == ConnectionState.CONNECTED) {

                // Unregisters before the disconnection request so the unregister is sent while the
                // link is still up. The resulting DISCONNECTED event then runs stop.
                unregisterNotification(context)
                GaiaClientService.getRequestManager()?.execute(context, DisconnectionRequest())
            }
        }
    }
}
