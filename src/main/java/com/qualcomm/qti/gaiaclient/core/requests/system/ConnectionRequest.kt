/*
 * Starts a connection through the service and finishes at once, going by the status that connect
 * returns.
 */
package com.qualcomm.qti.gaiaclient.core.requests.system

import android.content.Context
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

/**
 * Opens the GAIA link to the device at [address]; completes once the link is up.
 */
class ConnectionRequest(
    private val address: String,
    listener: RequestListener<Void?, Void?, BluetoothStatus>?,
    private val uuid: String? = null
) : Request<Void?, Void?, BluetoothStatus>(listener) {

    override fun run(context: Context?) {
        // Only IN_PROGRESS completes the request; every other status, whatever it means, goes to
        // onError so the listener sees it. A null uuid is passed on as is.
        when (val status = GaiaClientService.connect(context, address, uuid)) {
            BluetoothStatus.IN_PROGRESS -> onComplete(null)
            else -> onError(status)
        }
    }

    override fun onEnd() {}
}
