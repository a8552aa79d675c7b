/*
 * Holds Boolean switches as const values, grouped into nested objects by area: helpers, Bluetooth,
 * USB, headset models, upgrades and audio. Code reads them as DEBUG.Group.FLAG, and a flag changes
 * only by editing this file.
 */
package com.teltario.armourycrate.headsetlib.utils

object DEBUG {

    const val EXCEPTION = true

    const val LOG_METHOD = true

    object Helper {

        const val BLUETOOTH = true

        const val USB = true

        const val GAIA = true
    }

    object Bluetooth {

        const val STATE = true

        const val BROADCAST_RECEIVER = true
    }

    object BeeProHelper {

        /**
         * Every flag in this group is false.
         */
        const val LIFECYCLE = false

        const val COMMANDS = false

        const val BARS = false

        const val ERROR = false

        const val CONNECTION = false

        const val OTA = false
    }

    object USB {

        const val BROADCAST_RECEIVER = true

        const val MANAGER = true

        const val TRANSPORT_PAYLOAD = true
    }

    object EssApi {

        const val MSG = true
    }

    object Service {

        const val DEVICE = true
    }

    /**
     * Mixed settings: RGO, RDC, R75 and R55ES are on, and the rest are off.
     */
    object Headset {

        const val SETTINGS = false

        const val RGO = true

        const val RDC = true

        const val R75 = true

        const val R55 = false

        const val R55ES = true

        const val SET_R55_EQ = false

        const val SET_R75_EQ = false

        const val R75_TEST = false

        const val CONNECTION = false
    }

    object GaiaUpgrade {

        const val UPGRADING = true
    }

    object AndroidAudio {

        const val LIFECYCLE = true

        const val COMMANDS = true

        const val ERROR = true
    }

}
