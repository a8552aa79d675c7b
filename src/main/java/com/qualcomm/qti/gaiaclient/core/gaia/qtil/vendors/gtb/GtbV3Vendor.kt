/*
 * Handles vendor 0x1D on the V3 protocol path and reacts to V3Vendor lifecycle callbacks by
 * logging. Start and stop are forwarded to the inherited startAll and stopAll. Packets left
 * unhandled and the not-supported case are only logged.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.vendors.gtb

import android.util.Log
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.V3Vendor
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.V3Packet
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager

class GtbV3Vendor(sender: GaiaSender, publicationManager: PublicationManager) :
    V3Vendor(GtbVendorIDs.VENDOR_ID, sender) {

    override fun onStarted() {
        Log.i("GTB_V3Vendor", "[onStarted] Unused")
        startAll()
    }

    override fun onStopped() {
        Log.i("GTB_V3Vendor", "[onStopped] Unused")
        stopAll()
    }

    override fun onNotSupported() {
        Log.i("GTB_V3Vendor", "[onNotSupported]")
    }

    override fun onUnhandledPacket(packet: V3Packet) {
        Log.i("GTB_V3Vendor", "[onUnhandledPacket]: $packet")
    }
}
