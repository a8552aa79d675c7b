/*
 * Lists the states of a connection to a device, each with a numeric code and readable text; the
 * static getDescription(int) turns a raw code back into that text without going through an enum
 * lookup.
 */
package com.lorvevel.sdk.api.utils;

public enum ConnectionStatus {
    WAITING_CONNECTABLE(0x3E9, "Waiting Connectable"),
    CONNECTING(0x3F3, "Connecting"),
    /**
     * This device can receive command and data from app now.
     */
    CONNECTED(0x3F4, "Connected"),
    DISCONNECTING(0x3FD,"Disconnecting"),
    DISCONNECTED(0x3FE,"Disconnected"),
    CONNECTION_ERROR(0x407, "Connection Error"),
    INITIALIZATION_FAILED(0x408, "Initialization Failed");

    private int mValue;
    private String mDescription;

    ConnectionStatus(int value, String description) {
        this.mValue = value;
        this.mDescription = description;
    }

    /**
     * Case labels are the decimal forms of the hex codes above, e.g. 0x3F4 is 1012 and yields
     * "Connected"; any other value yields "Unknown" rather than null, as would a constant added
     * later without a matching case here.
     */
    public static String getDescription (int value) {
        switch (value) {
            case 1001:
                return WAITING_CONNECTABLE.getDescription();

            case 1011:
                return CONNECTING.getDescription();

            case 1012:
                return CONNECTED.getDescription();

            case 1021:
                return DISCONNECTING.getDescription();

            case 1022:
                return DISCONNECTED.getDescription();

            case 1031:
                return CONNECTION_ERROR.getDescription();

            case 1032:
                return INITIALIZATION_FAILED.getDescription();

            default:
                return "Unknown";
        }
    }

    public int getValue() {
        return mValue;
    }
    public String getDescription() { return mDescription; }
}
