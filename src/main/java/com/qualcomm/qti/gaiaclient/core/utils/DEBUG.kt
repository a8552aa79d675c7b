/*
 * Groups compile-time Boolean constants by area under the nested objects Bluetooth, Gaia, Request
 * and Usb. Because each is a const val, changing a value takes effect only after a rebuild.
 */
package com.qualcomm.qti.gaiaclient.core.utils

object DEBUG {

    object Bluetooth {
        const val COMMUNICATION_THREADS_DATA = true
        const val COMMUNICATION_THREAD = false
        const val CONNECTION_THREAD = false
        const val DISCOVERY_RECEIVER = false
        const val RECONNECTION_OBSERVER = false
        const val RECONNECTION_DELEGATE = false
        const val RFCOMM_CLIENT = false
        const val TRANSPORT_MANAGER = false
        const val UUID_FETCHER = false
        const val UUID_RECEIVER = false
    }

    object Gaia {
        const val MANAGER = false
        const val PLUGIN = false

        const val QTIL_COMMAND = false
        const val QTIL_NOTIFICATION = false
        /**
         * This is the only constant set to true in Gaia.
         */
        const val QTIL_RESPONSE = true
        const val QTIL_METHOD = false

        const val VENDOR_HANDLER = false
    }

    object Request {
        const val REQUEST = false
    }

    /**
     * Uses the same names as Bluetooth, except USB_CLIENT in place of RFCOMM_CLIENT. Callers must
     * qualify each name with its object to reach the right flag.
     */
    object Usb {
        const val COMMUNICATION_THREADS_DATA = true
        const val COMMUNICATION_THREAD = false
        const val CONNECTION_THREAD = false
        const val DISCOVERY_RECEIVER = false
        const val RECONNECTION_OBSERVER = false
        const val RECONNECTION_DELEGATE = false
        const val USB_CLIENT = true
        const val TRANSPORT_MANAGER = false
        const val UUID_FETCHER = false
        const val UUID_RECEIVER = false
    }

}
