/*
 * Implements connect and disconnect over GAIA and reacts to link state through one connection
 * subscriber. That subscriber records each state, updates the device's controlTunnelStatus and
 * runs two 5 s timers. One timer registers notifications once a link is up. The other aborts a
 * connection attempt that is still pending. A DISCONNECTED event for the device calls stop, so
 * start must be called again before the next connect.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

import android.content.Context
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.Link
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.ConnectionSubscriber
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.requests.system.ConnectionRequest
import com.qualcomm.qti.gaiaclient.core.requests.system.DisconnectionRequest
import java.util.Timer
import java.util.TimerTask

abstract class CommunicatorBluetoothBase: CommunicatorBase() {

    private val TAG = CommunicatorBluetoothBase::class.simpleName.toString()


    private val mConnectionSubscriber = object: ConnectionSubscriber {
        override fun onConnectionStateChanged(link: Link, state: ConnectionState) {

            Logger.log(true, TAG, "link=${link}, state=${state}")

            // Recorded for every link, even links to other addresses, before the address check
            // below.
            this@CommunicatorBluetoothBase.connectionState = state

            // Only events for the current device's address drive the state handling. After stop
            // sets device to null, every event is ignored here.
            if (device != null && device?.address == link.bluetoothAddress) {
                when (state) {

                    ConnectionState.CONNECTED -> {

                        // Cancels any pending connecting timeout, because the attempt succeeded.
                        timer?.cancel()
                        timer = null
                        device?.controlTunnelStatus?.let {
                            it.value = ControlTunnelStatus.CONNECTED
                        }

                        // Register notifications after 5 s if the link is still up
                        Timer().schedule(object: TimerTask() {
                            // This timer is not kept in timer, so nothing cancels it. The state
                            // check at run time decides whether notifications are registered.
                            override fun run() {
                                if (connectionState == ConnectionState.CONNECTED) {
                                    registerNotification(context)
                                }
                            }
                        }, 5000)

                    }

                    ConnectionState.CONNECTING -> {
                        // Only one timeout is armed for each attempt. Repeated CONNECTING events
                        // do not restart the 5 s.
                        if (timer == null) {
                            // Give up the attempt if it is still connecting after 5 s
                            timer = Timer().apply {
                                schedule(object: TimerTask() {
                                    override fun run() {
                                        if (connectionState == ConnectionState.CONNECTING) {
                                            // This disconnect is a no-op if stop has already
                                            // cleared isInitCompleted.
                                            disconnect(context)
                                        }
                                    }
                                }, 5000)
                            }
                        }
                    }



                    // No action here. Any armed timeout keeps running.
                    ConnectionState.DISCONNECTING -> { }
                    ConnectionState.DISCONNECTED -> {
                        timer?.cancel()
                        timer = null
                        device?.controlTunnelStatus?.let {
                            it.value = ControlTunnelStatus.DISCONNECTED
                        }

                        // Tears down the whole communicator on disconnect. The isInitCompleted
                        // check prevents a second stop.
                        if (context != null && isInitCompleted) {
                            stop(context = context!!)
                        }


                    }
                }

            }

        }

        // Only logs. State changes arrive through onConnectionStateChanged.
        override fun onConnectionError(link: Link, reason: BluetoothStatus) {
            Logger.log(true, TAG, "link=${link}, reason=${reason}, isOTA=${device?.isRunningOta}")

        }

    }

    override fun connect(context: Context?, requestListener: RequestListener<Void?, Void?, BluetoothStatus>?) {

        Logger.log(true, TAG, "isInitCompleted=${isInitCompleted}, connectionState=${connectionState}")

        // Returns only when a device is set but start has not finished. With a null device the
        // call gets past this check, but the device?.let below does nothing.
        if (!isInitCompleted && device != null) {
            return
        }

        // Locks on this, so the state check and the request are not interleaved with disconnect.
        // connectionState is still written outside the lock by the subscriber.
        synchronized(this) {
            // Calls made while CONNECTING or CONNECTED are ignored. A null device, listener or
            // request manager also sends nothing.
            if (connectionState == ConnectionState.DISCONNECTED) {
                device?.let { dev ->
                    requestListener?.let { listener ->
                        GaiaClientService.getRequestManager()?.let { manager ->
                            val connectionRequest = ConnectionRequest(dev.address, listener, deviceUUID)
                            manager.execute(context, connectionRequest)
                        }
                    }
                }
            }
        }
    }

    override fun disconnect(context: Context?) {

        Logger.log(true, TAG, "isInitCompleted=${isInitCompleted}, connectionState=${connectionState}")

        // Does nothing before start or after stop.
        if (!isInitCompleted) {
            return
        }

        synchronized(this) {
            context?.let { _context ->
                if (connectionState == ConnectionState.CONNECTED) {
                    unregisterNotification(context = _context)
                }
                GaiaClientService.getRequestManager()?.let { manager ->
                    val disconnectionRequest = DisconnectionRequest()
                    manager.execute(_context, disconnectionRequest)
                }
            }
        }

    }

    /**
     * Called by start, after the service has been prepared.
     */
    override fun registerConnectionSubscriber() {
        GaiaClientService.getPublicationManager()?.subscribe(mConnectionSubscriber)
    }

    override fun unregisterConnectionSubscriber() {
        // Called by stop. A failure here is swallowed so teardown continues.
        try {
            GaiaClientService.getPublicationManager()?.unsubscribe(mConnectionSubscriber)
        } catch (e: Exception) { }
    }


}
