/*
 * A function object that stores each ConnectionStatusB301 it is invoked with as the receiver's
 * connectionStatus.
 */
package com.teltario.armourycrate.headsetlib.helper.gaia

import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ConnectionStatusB301

internal class ConnectionStatusSetter(private val receiver: GtbGaiaInterface) :
    (ConnectionStatusB301) -> Unit {

    override fun invoke(status: ConnectionStatusB301) {
        receiver.connectionStatus = status
    }
}
