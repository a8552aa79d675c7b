/*
 * Enumerates status codes reported for a user-triggered Anc run, each with its numeric code and a
 * description equal to the constant's name.
 */
package com.lorvevel.sdk.api.utils;

public enum LorvevelAncUserTriggerStatusCode {
    UPDATE_NEW_COEFFICIENT(0x00, "UPDATE_NEW_COEFFICIENT"),
    RESTORE_FACTORY_COEFFICIENT(0x01, "RESTORE_FACTORY_COEFFICIENT"),
    CHOOSE_TO_DEFAULT_FILTER(0x02, "CHOOSE_TO_DEFAULT_FILTER"),
    MISMATCHED_EAR_TIPS(0x03, "MISMATCHED_EAR_TIPS"),
    LOOSE_WEARING(0x04, "LOOSE_WEARING"),
    /**
     * Codes jump from 0x04 to 0x0a here and run on to 0x11 (17), so 5 through 9 match no constant.
     */
    TERMINATE_BY_USER(0x0a, "TERMINATE_BY_USER"),
    TERMINATE_BY_DEVICE(0x0b, "TERMINATE_BY_DEVICE"),
    CHECK_SCENARIO_ERROR(0x0c, "CHECK_SCENARIO_ERROR"),
    SILENCE_ENVIRONMENT(0x0d, "SILENCE_ENVIRONMENT"),
    COMMAND_RESPONSE_ERROR(0x0e, "COMMAND_RESPONSE_ERROR"),
    DATA_ERROR(0x0f, "DATA_ERROR"),
    TIMEOUT(0x10, "TIMEOUT"),
    CALCULATE_FAIL(0x11, "CALCULATE_FAIL"),
    /**
     * UNKNOWN takes -1, outside the 0x00 to 0x11 range of the other codes, so it never collides
     * with one of them.
     */
    UNKNOWN(-1, "UNKNOWN");

    private int mValue;
    private String mDescription;

    LorvevelAncUserTriggerStatusCode(int value, String description) {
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
