/*
 * Lists FOTA result codes, with SUCCESS first, and maps a number to a code by its position.
 */
package com.lorvevel.libfota1562.constant;

public enum FotaErrorEnum {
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

    RESERVED_0,
    RESERVED_1,
    RESERVED_2,
    RESERVED_3,
    RESERVED_4,
    RESERVED_5,
    RESERVED_6,

    CONNECTION_ERROR,

    RESERVED_7,
    RESERVED_8,
    RESERVED_9,

    ERROR_SHA256,
    PARTNER_NOT_FOUND,

    FILESYSTEM_SIZE_FAIL;


    private static  FotaErrorEnum[] values=null;

    /**
     * Indexes by ordinal, so 3 gives ERROR_STATUS and 21 gives CONNECTION_ERROR. The RESERVED
     * entries take up positions too, and a value out of range throws
     * ArrayIndexOutOfBoundsException.
     */
    public static  FotaErrorEnum fromInt(int i)
    {
        // The values array is built on the first call and reused after that.
        if (values ==null)
            values = FotaErrorEnum.values();
        return values[i];
    }
}
