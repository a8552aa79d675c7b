/*
 * Names the kinds of device with their numeric codes, and maps a raw code back to a constant
 * through getDeviceType.
 */
package com.lorvevel.sdk.api.utils;

public enum DeviceType {
    UNKNOWN(-1, "Unknown"),
    HEADSET (0x00, "Headset"),
    EARBUDS (0x01, "Earbuds"),
    SPEAKER (0x02, "Speaker"),
    DONGLE  (0x03, "DONGLE");


    private int mValue;
    private String mName;

    DeviceType(int value, String name) {
        this.mValue = value;
        this.mName = name;
    }

    /**
     * Only 0x00 to 0x03 map to a device kind; any other code, such as 7 or UNKNOWN's own -1, takes
     * the default branch and returns UNKNOWN, so the result is never null.
     */
    public static DeviceType getDeviceType(int value) {
        switch (value) {
            case 0x00:
                return DeviceType.HEADSET;
            case 0x01:
                return DeviceType.EARBUDS;
            case 0x02:
                return DeviceType.SPEAKER;
            case 0x03:
                return DeviceType.DONGLE;
            default:
                return DeviceType.UNKNOWN;
        }
    }

    public int getValue() {
        return mValue;
    }

    public String getName() {
        return mName;
    }

}
