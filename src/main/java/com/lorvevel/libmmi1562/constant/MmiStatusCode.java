/*
 * Byte result codes: zero means success and minus one means error.
 */
package com.lorvevel.libmmi1562.constant;

public class MmiStatusCode {
    public static final byte MMI_ERRCODE_SUCCESS = 0;
    public static final byte MMI_ERRCODE_ERROR = -1;
}
