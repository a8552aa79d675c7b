/*
 * Protocol enum carrying a bit value and a short label per protocol.
 */
package com.lorvevel.sdk.api.utils;

/** The link a device is reached over; values are bits, so a set of them fits in one int. */
public enum ConnectionProtocol {
    PROTOCOL_UNKNOWN(0, "UNKNOWN"),
    /**
     * Values OR together: BLE with SPP is 1 | 2 = 3, and UNKNOWN adds no bit.
     */
    PROTOCOL_BLE(1, "BLE"),
    PROTOCOL_SPP(2, "SPP"),
    PROTOCOL_LEA(4, "LEA");

    private final int mValue;
    private final String mName;

    ConnectionProtocol(int value, String name) {
        mValue = value;
        mName = name;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Gives "BLE", unlike name(), which gives "PROTOCOL_BLE".
     */
    public String getName() {
        return mName;
    }
}
