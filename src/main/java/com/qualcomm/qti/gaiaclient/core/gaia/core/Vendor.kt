/*
 * Vendor base: GaiaClientService starts it on CONNECTED, and GaiaManagerImpl passes it the content
 * of every frame through handleData.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core

import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender

/**
 * A set of plugins that is started while the link is up and gets every frame read from it.
 */
abstract class Vendor(protected val sender: GaiaSender) {

    fun start() = onStarted()

    fun stop() = onStopped()

    protected abstract fun onStarted()

    protected abstract fun onStopped()

    abstract fun handleData(data: ByteArray)
}
