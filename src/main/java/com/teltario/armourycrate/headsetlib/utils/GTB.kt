/*
 * Holds per-model matching data: device name lists, UUIDs, gaiaclient format types and USB
 * identifiers.
 */
package com.teltario.armourycrate.headsetlib.utils

import com.qualcomm.qti.gaiaclient.core.FormatType
import java.util.UUID

object GTB {

    object R55 {

        /**
         * WhiteR55 lists the same three names; the two objects differ only in uuid.
         */
        val targetNames : List<String> = arrayListOf("ROG STRIX TWS", "ROG CETRA TRUE WIRELESS", "ROG CETRA WIRELESS")

        val uuid: UUID = UUID.fromString("4A50B400-492F-0B8E-2549-8C564B79BD7B")
    }

    object WhiteR55 {

        val targetNames : List<String> = arrayListOf("ROG STRIX TWS", "ROG CETRA TRUE WIRELESS", "ROG CETRA WIRELESS")

        val uuid: UUID = UUID.fromString("758d5d10-530f-95a9-8144-8246f52f6689")
    }

    object R55ES {

        val targetNames : List<String> = arrayListOf("ASUS R55ES", "ROG CETRA TWS SN")

        /**
         * Bluetooth format, against V1_USB for the USB variant below.
         */
        val formateType = FormatType.V1_BLUETOOTH
    }

    object UsbR55ES {
        /**
         * vid, pid and reportID are written as decimal values.
         */
        const val vid = 2821
        const val pid = 6867
        const val reportID = 204

        val formateType = FormatType.V1_USB
    }

    object RGO {

        val targetNames: List<String> = arrayListOf("ROG Strix Go")
    }
}
