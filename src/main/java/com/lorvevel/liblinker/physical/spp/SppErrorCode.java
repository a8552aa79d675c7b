/*
 * Integer results from SppController and codes passed to onSppError. SUCCESS is 0, and the failure
 * codes are numbered just above 2000.
 */
package com.lorvevel.liblinker.physical.spp;

public class SppErrorCode {
    private static final int SPP_ERROR_BASE = 2000;
    public static final int SUCCESS = 0;
    public static final int SPP_UNKNOWN_ERROR = SPP_ERROR_BASE + 1;
    public static final int SPP_CONNECTION_ERROR = SPP_ERROR_BASE + 2;
    public static final int SPP_NOT_CONNECTED = SPP_ERROR_BASE + 3;
    public static final int SPP_EXCEPTION = SPP_ERROR_BASE + 4;
}
