package com.lorvevel.sdk.api.utils;

/** A device's place in a pair: alone (MASTER), or the agent or partner of a TWS pair. */
public enum DeviceRole {
    UNKNOWN,
    MASTER,
    TWS_MASTER,
    TWS_SLAVE
}
