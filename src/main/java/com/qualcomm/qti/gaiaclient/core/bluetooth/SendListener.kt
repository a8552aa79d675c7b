/*
 * RfcommClient calls exactly one of these for each sendData call.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth

/**
 * Told whether bytes handed to a [DataSender] went out on the link.
 */
interface SendListener {
    fun onSent()

    fun onFailed()
}
