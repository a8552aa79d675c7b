/*
 * Defines the two byte status codes used by MMI, -1 for error and 0 for success.
 */
package com.lorvevel.libmmi.constant;

public class MmiStatusCode {
    /**
     * MMI Error.
     */
    public static final byte MMI_ERRCODE_ERROR = -1;
    /**
     * MMI Success.
     */
    public static final byte MMI_ERRCODE_SUCCESS = 0;
}
