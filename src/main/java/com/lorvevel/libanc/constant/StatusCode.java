/*
 * Byte result codes: stage classes set mStatusCode to ERRCODE_SUCCESS (0) or ERRCODE_ERROR (-1).
 */
package com.lorvevel.libanc.constant;

public class StatusCode {
    public final static byte ERRCODE_ERROR = -1;
    public final static byte ERRCODE_SUCCESS = 0;
}
