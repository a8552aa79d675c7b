package com.qualcomm.qti.gaiaclient.core.usb.communication

/**
 * Helper object for the HID Report header's keys.
 */
object UsbHeader {

    /**
     * The identifiers of the Request type field of HID report header.
     */
    object RequestType {

        /** **HOST_TO_DEVICE**
         * - Hexa value 0x21,
         * - Binary value 0b0 01 00001
         * Bit 7 = 0, Data transfer direction is Host to device.
         * Bits 6-5 = 01, Request is Class type.
         * Bits 4-0 = 00001 (binary) = 1(dec) = Recipient: Interface */
        const val HOST_TO_DEVICE = 0x21

        /** **DEVICE_TO_HOST**
         * - Hexa value 0xA1,
         * - Binary value 0b1 01 00001
         * Bit 7 = 1, Data transfer direction is Device to host.
         * Bits 6-5 = 01, Request is Class type.
         * Bits 4-0 = 00001 (binary) = 1(dec) = Recipient: Interface */
        const val DEVICE_TO_HOST = 0xA1

    }

    /**
     * The identifiers of the Request content field of HID report header.
     */
    object RequestContent {

        /** **GET_REPORT**
         * - Hexa value 0x01,
         * - Decimal value 1
         * The host device on GET REPORT requests, expects the device to return a report of the
         * specified type. */
        const val GET_REPORT = 0x01

        /** **GET_IDLE**
         * - Hexa value 0x02,
         * - Decimal value 2
         * The host device on GET IDLE request, expects the device to return the current idle rate. */
        const val GET_IDLE = 0x02

        /** **GET_PROTOCOL**
         * - Hexa value 0x03,
         * - Decimal value 3
         * The host device on GET PROTOCOL request, expects the device to return the current
         * protocol in use. */
        const val GET_PROTOCOL = 0x03

        /** **SET_REPORT**
         * - Hexa value 0x09,
         * - Decimal value 9
         * Intended to support control endpoint and Interrupt OUT for reports */
        const val SET_REPORT = 0x09

        /** **SET_IDLE**
         * - Hexa value 0x0A,
         * - Decimal value 10
         *  */
        const val SET_IDLE = 0X0A

        /** **SET_PROTOCOL**
         * - Hexa value 0x0B,
         * - Decimal value 11
         *  */
        const val SET_PROTOCOL = 0x0B
    }

    /**
     * The values of the Report type field of HID report header.
     */
    object ReportType {

        /** **INPUT) [Device to host]**
         * - Decimal value 1
         * Relevant for devices having dedicated interrupt endpoint to indicate data to host */
        const val INPUT = 1

        /** **OUTPUT) [Host to device]**
         * - Decimal value 2
         * Relevant for devices that support an interrupt OUT endpoint or receive reports on control
         * endpoint. */
        const val OUTPUT = 2

        /** **FEATURE) [Device to host]**
         * - Decimal value 3
         * Relevant for devices supporting only control endpoints. */
        const val FEATURE = 3

    }

}
