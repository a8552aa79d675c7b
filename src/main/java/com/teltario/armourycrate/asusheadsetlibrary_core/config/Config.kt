/*
 * Holds global constants and per-model settings for headset devices: model names, Bluetooth device
 * names, UUIDs, USB identifiers, OTA update settings and broadcast action strings. The only
 * mutable state is the demo and OTA-beta flags. checkOtaBeta sets IS_OTA_BETA from whether a
 * marker file exists on device storage, then logs the result, so code that reads IS_OTA_BETA sees
 * false until that call has run. Nested objects group the values for each model, and DeviceModel
 * takes its model names from them.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.config

import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import java.io.File
import java.util.UUID

object Config {

    val TAG: String = "Config"

    var IS_DEMO = false

    const val IS_DEMO_B301 = false
    const val IS_DEMO_O701 = false

    var IS_OTA_BETA = false
    private const val OTA_BETA_PATH = "/storage/emulated/0/ArmouryCrateAppTest/ACBetaFWTester.dat"

    /**
     * 1000 * 10 gives 10,000 ms, so the codec is polled every ten seconds.
     */
    const val CODEC_POLLING_PERIOD: Long = 1000 * 10
    const val DEFAULT_WIDTH: Int = 360

    // OTA Setting
    const val OTA_FW_UPGRADE_TIMEOUT = 1000 * 60 * 10
    const val OTA_INFO_FILE_URL = "https://firmware.example/pub/Accessory/Headset/Firmware/HSFW_version.zip"
    const val OTA_INFO_FILE_URL_DEMO = "https://demo-download.example/Headset/FW_version.zip"
    const val THIRD_PARTY_BROADCAST_ID_SEND = "com.teltario.armourycrate.devicequery"
    const val THIRD_PARTY_BROADCAST_ID_RECEIVE = "com.teltario.armourycrate.devicelist"

    /**
     * Any exception while probing the file, such as a security exception, leaves flag false, so
     * beta mode stays off instead of the call failing.
     */
    fun checkOtaBeta() {
        var flag = false
        try {
            val path = File(OTA_BETA_PATH)
            flag = path.exists()
        } catch (e: Exception) {
        }
        IS_OTA_BETA = flag
        Logger.log(true, TAG, "IS_OTA_BETA=" + IS_OTA_BETA);
    }

    object R55 {
        val uuid: UUID = UUID.fromString("4a50b400-492f-0b8e-2549-8c564b79bd7b")

        const val MODEL_NAME = "ROG_CETRA_TRUE_WIRELESS"

        /**
         * WhiteR55 lists the same three strings, so a Bluetooth name alone does not separate the
         * two models; only their UUIDs differ.
         */
        val bluetoothNames: List<String> = arrayListOf(
            "ROG STRIX TWS",
            "ROG CETRA TRUE WIRELESS",
            "ROG CETRA WIRELESS"
        )
    }

    object WhiteR55 {
        val uuid: UUID = UUID.fromString("758d5d10-530f-95a9-8144-8246f52f6689")

        const val MODEL_NAME = "ROG_CETRA_TRUE_WIRELESS_WHITE"

        val bluetoothNames: List<String> = arrayListOf(
            "ROG STRIX TWS",
            "ROG CETRA TRUE WIRELESS",
            "ROG CETRA WIRELESS"
        )
    }

    object O701 {
        const val uuid_ota_connection: String = "00000000-0000-0000-0099-AABBCCDDEEFF"
        const val uuid_normal_connection: String = "00001101-0000-1000-8000-00805F9B34FB"

        const val MODEL_NAME = "O701"

        const val OTA_BIN_EXTENSION = "bin"
        const val OTA_MODEL_NAME = "O701"
        val bluetoothNames: List<String> = arrayListOf(
            "O701 BT(TBD)",
            "O701",
            "ROG CETRA OWS",
        )
    }

    object O701Dongle {
        /**
         * 2821 equals UsbR55ES.vid, so the two USB dongles differ here only by product ID.
         */
        const val VID = 2821
        const val PID = 7340
        const val REPORT_ID = 204
        const val MODEL_NAME = "O701 Dongle"
        const val DEVICE_NAME = "O701 Dongle"

        const val OTA_BIN_EXTENSION = ""
        const val OTA_MODEL_NAME = ""
    }

    object B301 {
        const val MODEL_NAME = "ASUS TX GAMING TWS"

        const val OTA_BIN_EXTENSION = "fot"
        const val OTA_MODEL_NAME = "ASUS_TX_GAMING_TWS"

        val bluetoothNames: List<String> = arrayListOf(
            "B301 BT(TBD)",
            "ASUS TX GAMING TWS"
        )
    }

    object R55ES {
        const val MODEL_NAME = "R55ES"

        const val OTA_BIN_EXTENSION = "bin"
        const val OTA_MODEL_NAME = "R55ES"

        val bluetoothNames: List<String> = arrayListOf(
            "ASUS R55ES",
            "ROG CETRA TWS SN"
        )
    }

    object UsbR55ES{
        const val vid = 2821
        const val pid = 6867
        const val reportID = 204
        const val MODEL_NAME = "R55ES"
    }

    object LOG {
        const val METHOD = true
        const val METHOD_E = true
        const val DETAIL = true
    }

    object RGO {
        const val MODEL_NAME = "";

        val bluetoothNames: List<String> = arrayListOf(
            "ROG Strix Go"
        )
    }
}
