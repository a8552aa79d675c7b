/*
 * Two link kinds: classic serial port (SPP) and Bluetooth LE GATT.
 */
package com.lorvevel.liblinker.constant;

/** The physical link a host runs over. */
public enum LinkTypeEnum {
    SPP, GATT_LE
}
