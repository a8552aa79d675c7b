/*
 * Adapts a GtbGaiaInterface instance into a one-argument function: invoking it with a
 * ConnectionStatus calls setConnectionStatus on that bound instance, and the constructor records
 * the method's name and JVM signature.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.fragment

import com.qualcomm.qti.gaiaclient.core.data.qtil.ConnectionStatus
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ConnectionStatusSetter(boundReceiver: GtbGaiaInterface):
    FunctionReferenceImpl(
        1, boundReceiver, GtbGaiaInterface::class.java, "setConnectionStatus",
        "setConnectionStatus(Lcom/qualcomm/qti/gaiaclient/core/data/qtil/ConnectionStatus;)V", 0
    ), Function1<ConnectionStatus, Unit> {

    override fun invoke(status: ConnectionStatus) {
        (receiver as GtbGaiaInterface).setConnectionStatus(status)
    }
}
