/*
 * Status enum whose ordinals double as FOTA library error numbers up to COMMIT_FAIL, with getEnum
 * doing the lookup.
 */
package com.lorvevel.sdk.api.utils;

/**
 * The state of a firmware update. The first values follow the FOTA libraries' error list in its
 * order, so getEnum turns their error number into a status; the STATUS_ values and
 * FOTA_START_FAIL follow.
 */
public enum FotaStatus {
    /**
     * Order is the mapping: inserting or moving any value up to COMMIT_FAIL changes what getEnum
     * returns for every later number.
     */
    SUCCESS,
    EXCEPTION,
    INTERRUPTED,
    ERROR_STATUS,
    RESPONSE_TIMEOUT,
    BATTERY_LOW,
    WRONG_PARTITION_ADDR,
    FOTA_BIN_FILE_NOT_FOUND,
    ABNORMALLY_DISCONNECTED,
    USER_CANCELLED,
    DEVICE_CANCELLED,
    DEVICE_CANCELLED_PARTNER_LOSS,
    DEVICE_CANCELLED_FOTA_FAIL,
    DEVICE_CANCELLED_FOTA_TIMEOUT,
    DEVICE_CANCELLED_FOTA_NOT_ALLOWED,
    DEVICE_CANCELLED_FOTA_SP_LOST,
    DEVICE_CANCELLED_FOTA_AGENT_LOST,
    DEVICE_CANCELLED_FOTA_BT_OFF,
    DEVICE_CANCELLED_FOTA_UNEXPECTED_RHO_ONGOING,
    DEVICE_CANCELLED_FOTA_UNEXPECTED_RHO_DONE,
    DEVICE_CANCELLED_FOTA_UNKNOWN_REASON,
    CONNECTION_ERROR,
    FOTA_BIN_FILE_SIZE_TOO_LARGE,
    PING_FAIL,
    RHO_FAIL,
    RESERVED_1,
    RESERVED_2,
    RESERVED_3,
    COMMIT_FAIL,
    /**
     * getEnum never yields this value or any value after it.
     */
    STATUS_UNKNOWN,
    STATUS_STARTED,
    STATUS_REBOOT,
    STATUS_AUTO_REBOOT,
    STATUS_READY_TO_UPDATE_FILESYSTEM,
    STATUS_SUCCEED,
    FOTA_START_FAIL,
    // names the O701 update (OtaO701) reports by; no FOTA library number maps to them
    ERROR_SHA256,
    PARTNER_NOT_FOUND,
    FILESYSTEM_SIZE_FAIL,
    CMD_RETRY_FAIL,
    UNEXPECTED_RHO;

    /** The status for a FOTA library error number; EXCEPTION for a number outside the list. */
    public static FotaStatus getEnum(int errorEnum) {
        // COMMIT_FAIL.ordinal() is 28, so 0 to 28 index values() directly; for example 5 gives
        // BATTERY_LOW, while 29 or -1 gives EXCEPTION rather than STATUS_UNKNOWN.
        if (errorEnum < 0 || errorEnum > COMMIT_FAIL.ordinal()) {
            return EXCEPTION;
        }
        return values()[errorEnum];
    }
}
