package com.lorvevel.libcommon.constant;

/**
 * handleResp treats only 0x00 as success. Any other status byte counts as failure.
 */
public class CommonStatusCode {
    /**
     * Success status code.
     */
    public static final byte MMI_ERRCODE_SUCCESS = (byte) 0x00;

    /**
     * Error status code.
     */
    public static final byte MMI_ERRCODE_ERROR = (byte) 0xFF;

}
