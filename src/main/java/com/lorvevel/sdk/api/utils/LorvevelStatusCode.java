/*
 * Outcome enum with a fixed English label per value; getDescription returns it, for example
 * "Timeout" for STATUS_TIMEOUT.
 */
package com.lorvevel.sdk.api.utils;

/** How a request to the device ended. */
public enum LorvevelStatusCode {
    STATUS_SUCCESS("Success"),
    STATUS_FAIL("Fail"),
    STATUS_CANCEL("Cancel"),
    STATUS_TIMEOUT("Timeout");

    private String mDescription;

    LorvevelStatusCode(String description) {
        this.mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}
