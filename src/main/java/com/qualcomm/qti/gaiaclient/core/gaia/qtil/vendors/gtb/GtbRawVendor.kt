/*
 * Logs raw bytes received for vendor 0x1D as lowercase hex and logs its start and stop events. It
 * can also push one fixed five-byte payload through the inherited sender.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.vendors.gtb

import android.util.Log
import com.qualcomm.qti.gaiaclient.core.gaia.core.Vendor
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender

class GtbRawVendor(sender: GaiaSender) : Vendor(GtbVendorIDs.VENDOR_ID, sender) {
    override fun handleData(data: ByteArray) {
        Log.i("GTB_RawVendor", data.toHexString())
    }

    override fun onStarted(gaiaVersion: Int) {
        Log.i("GTB_RawVendor", "onStarted")
    }

    override fun onStopped() {
        Log.i("GTB_RawVendor", "onStopped")
    }

    fun sendSomething() {
        sender.sendData(
            byteArrayOf(
                0x00,
                GtbVendorIDs.VENDOR_ID.toByte(),
                0x02,
                0x1B,
                0x03.toByte()
            )
        )
    }

    /**
     * Each byte is formatted with %02x, so negative bytes still give two digits; for example, -1
     * becomes ff.
     */
    fun ByteArray.toHexString(): String =
        joinToString("") { "%02x".format(it) }
}
