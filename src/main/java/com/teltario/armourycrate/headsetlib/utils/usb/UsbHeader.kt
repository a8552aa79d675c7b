package com.teltario.armourycrate.headsetlib.utils.usb

object UsbHeader {
    /**
     * in general, the request type will be [UsbConstants.USB_TYPE_CLASS].
     * according to USB HID specification, the request type has 2 transfer direction
     * that can be expressed by either [UsbConstants.USB_DIR_OUT] (0x0, [HOST_TO_DEVICE]),
     * or [UsbConstants.USB_DIR_IN] (0x80, [DEVICE_TO_HOST]).
     *
     * therefore, the request type should be:
     * [UsbConstants.USB_DIR_IN] or [UsbConstants.USB_TYPE_CLASS] [DEVICE_TO_HOST],
     *      OR
     * [UsbConstants.USB_DIR_OUT] or [UsbConstants.USB_TYPE_CLASS] ([HOST_TO_DEVICE]).
     */
    object RequestType {
        /**
         * 0xA1 is USB_DIR_IN (0x80) or USB_TYPE_CLASS (0x20) or interface recipient (0x01).
         */
        const val DEVICE_TO_HOST = 0xA1
        /**
         * 0x21 is USB_DIR_OUT (0x00) or USB_TYPE_CLASS (0x20) or interface recipient (0x01).
         */
        const val HOST_TO_DEVICE = 0x21
    }

    object RequestContent {
        /**
         * HID class request codes, sent as the request field of a control transfer.
         */
        const val GET_REPORT = 0x01
        const val GET_IDLE = 0x02
        const val GET_PROTOCOL = 0x03
        const val SET_REPORT = 0x09
        const val SET_IDLE = 0x0A
        const val SET_PROTOCOL = 0x0B
    }

    object ReportType {
        /**
         * High byte of the value field in GET_REPORT and SET_REPORT; the low byte carries the
         * report ID.
         */
        const val INPUT = 1
        const val OUTPUT = 2
        const val FEATURE = 3
    }
}
