/*
 * Role enum compared by value; UNKNOWN covers a side not yet known.
 */
package com.lorvevel.sdk.api.utils;

/** A device's side: agent (MASTER) or partner (SLAVE), the same two of a TWS pair, or unknown. */
public enum DeviceRole {
    UNKNOWN,
    MASTER,
    SLAVE,
    TWS_MASTER,
    TWS_SLAVE
}
