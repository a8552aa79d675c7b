/*
 * Names two device-operation notification types, 0x03 for pairing-mode state and 0x04 for link
 * status; each description repeats the constant's name.
 */
package com.lorvevel.sdk.api.utils;

public enum LorvevelDeviceOperationNotifyType {
    NOTIFY_PAIRING_MODE_STATE(0x03, "NOTIFY_PAIRING_MODE_STATE"),
    NOTIFY_DEVICE_LINK_STATUS(0x04, "NOTIFY_DEVICE_LINK_STATUS");

    private int mValue;
    private String mDescription;

    LorvevelDeviceOperationNotifyType(int value, String description) {
        this.mValue = value;
        this.mDescription = description;
    }

    public int getValue() {
        return mValue;
    }

    public String getDescription() {
        return mDescription;
    }
}
