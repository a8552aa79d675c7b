/*
 * Byte status codes: 0 for success, -1 for error.
 */
package com.lorvevel.libmmi158x.constant;

public class MmiStatusCode {
    public static final byte MMI_ERRCODE_SUCCESS = 0;
    public static final byte MMI_ERRCODE_ERROR = (byte)-1;
}
