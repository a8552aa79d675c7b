package com.lorvevel.libfota1568.fota;

/**
 * Declaration order fixes each ordinal(). The RESERVED_ entries take up ordinals, so inserting or
 * removing any entry shifts every later value.
 */
public enum LorvevelFotaErrorEnum {

    SUCCESS,
    /** Throws when Exception happen. */
    EXCEPTION,
    INTERRUPTED,
    ERROR_STATUS,
    RESPONSE_TIMEOUT,
    /** Throws when before FOTA process, Battery Level is lower than [fotaMgr.getBatteryThrd()]. */
    BATTERY_LEVEL_LOW,
    WRONG_PARTITION_ADDR,
    /** Throws when FOTA bin file is not found. */
    FOTA_BIN_FILE_NOT_FOUND,
    /** Throws when the BT connection is lost unexpectedly. */
    ABNORMALLY_DISCONNECTED,
    USER_CANCELED,
    DEVICE_CANCELLED,
    /**
     * The Device_Cancelled_ entries follow the generic DEVICE_CANCELLED and mark specific
     * cancellation causes.
     */
    Device_Cancelled_PartnerLoss,
    Device_Cancelled_FOTA_FAIL,
    Device_Cancelled_FOTA_TIMEOUT,
    Device_Cancelled_FOTA_NOT_ALLOWED,
    RESERVED_0,
    RESERVED_1,
    RESERVED_2,
    RESERVED_3,
    RESERVED_4,
    FotaCanceled_ByDevice_UnKnownReason,
    RESERVED_5,
    FOTA_BIN_FILE_SIZE_TOO_LARGE,
    PING_FAIL,
    RHO_FAIL,
    RESERVED_6,
    RESERVED_7,
    RESERVED_8,
    COMMIT_FAIL,
    /** Throws when command retry failed. */
    CMD_RETRY_FAIL,
    FOTA_START_FAIL,
    UNEXPECTED_RHO

}
