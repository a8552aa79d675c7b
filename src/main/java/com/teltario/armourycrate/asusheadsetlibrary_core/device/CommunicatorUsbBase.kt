/*
 * Drives a USB link to a headset through the Gaia client's request and publication managers.
 * connect and disconnect send USB connection requests while holding this instance's lock, but only
 * after their init-state checks pass. The connection subscriber copies each published state into
 * connectionState. For this device's link it also runs a 5-second connecting timeout, registers
 * notifications after a delay once connected, and calls stop on disconnect. The state handling
 * depends on registerConnectionSubscriber having added that subscriber.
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
import com.qualcomm.qti.gaiaclient.core.requests.system.ConnectionUsbRequest
import com.qualcomm.qti.gaiaclient.core.requests.system.DisconnectionUsbRequest
import java.util.Timer
import java.util.TimerTask

/**
 * The Base class of the USB communicator
 *
 * @see DeviceUsbBase
 * @see CommunicatorBase
 */
abstract class CommunicatorUsbBase: CommunicatorBase() {

	private val TAG = CommunicatorUsbBase::class.simpleName.toString()

	override fun connect(context: Context?, requestListener: RequestListener<Void?, Void?, BluetoothStatus?>?) {
		Logger.log(true, TAG, "isInitCompleted=$isInitCompleted, connectionState=$connectionState")
		// Returns early only when a device exists but init is incomplete; with a null device the
		// call proceeds, yet the chain below then sends nothing.
		if (!isInitCompleted && device != null) {
			return
		}
		synchronized(this) {
			// A request is sent only from DISCONNECTED, and nothing is sent if the context, USB
			// device, its inner device or the listener is null.
			if (connectionState == ConnectionState.DISCONNECTED) {
				context?.let { c ->
					(device as? DeviceUsbBase)?.let { usbDevice ->
						usbDevice.device?.let { d ->
							requestListener?.let { GaiaClientService.requestManager?.execute(c, ConnectionUsbRequest(d, usbDevice.reportID, it)) }
						}
					}
				}
			}
		}
	}

	override fun disconnect(context: Context?) {
		Logger.log(true, TAG, "isInitCompleted=$isInitCompleted, connectionState=$connectionState")
		if (!isInitCompleted) {
			return
		}
		synchronized(this) {
			context?.let { c ->
				if (connectionState == ConnectionState.CONNECTED) {
					// Notifications are unregistered only while CONNECTED, but the disconnection
					// request below is sent in any state once a context exists.
					unregisterNotification(c)
				}
				GaiaClientService.requestManager?.execute(c, DisconnectionUsbRequest())
			}
		}
	}

	override fun registerConnectionSubscriber() {
		GaiaClientService.publicationManager?.subscribe(mConnectionSubscriber)
	}

	override fun unregisterConnectionSubscriber() {
		try {
			GaiaClientService.publicationManager?.unsubscribe(mConnectionSubscriber)
		} catch (e: Exception) {}
	}

	private val mConnectionSubscriber = object: ConnectionSubscriber {
		override fun onConnectionStateChanged(link: Link, state: ConnectionState) {
			Logger.log(true, TAG, "link=$link, state=$state")
			// connectionState is set before the address check, so events for any link update it,
			// not just this device's.
			connectionState = state
			if (device != null && device?.address == link.bluetoothAddress) {
				when (state) {
					ConnectionState.CONNECTING -> {
						// Start connection timeout.
						if (timer == null) {
							// A new timeout is scheduled only when none is pending; for example,
							// CONNECTING at 0 s with no CONNECTED by 5 s leads to
							// disconnect(context).
							timer = Timer().apply {
								schedule(object : TimerTask() {
									override fun run() {
										if (connectionState == ConnectionState.CONNECTING) {
											disconnect(context)
										}
									}
								}, 5000L)
							}
						}
					}
					ConnectionState.CONNECTED -> {
						// Cancel connection timeout.
						timer?.run { cancel() }
						timer = null
						device?.controlTunnelStatus?.value = ControlTunnelStatus.CONNECTED
						// Register notifications after a delay if still connected.
						Timer().apply {
							// This timer is never stored, so DISCONNECTED cannot cancel it; the
							// CONNECTED check inside run keeps registration from happening after
							// the link drops.
							schedule(object : TimerTask() {
								override fun run() {
									if (connectionState == ConnectionState.CONNECTED) {
										registerNotification(context)
									}
								}
							}, 5000L)
						}
					}
					ConnectionState.DISCONNECTING -> {}
					ConnectionState.DISCONNECTED -> {
						// Cancel connection timeout.
						timer?.run { cancel() }
						timer = null
						device?.controlTunnelStatus?.value = ControlTunnelStatus.DISCONNECTED
						context?.let {
							// stop runs only when init has completed and a context is available.
							if (isInitCompleted) {
								stop(it)
							}
						}
					}
				}
			}
		}

		override fun onConnectionError(link: Link, reason: BluetoothStatus) {
			Logger.log(true, TAG, "link=$link, reason=$reason, isOTA=${device?.isRunningOta}")
		}
	}

}
