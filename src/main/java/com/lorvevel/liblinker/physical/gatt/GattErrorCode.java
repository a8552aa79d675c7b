/*
 * Integer result codes for the GATT layer. SUCCESS is zero and every error is an offset from one
 * base, so errors fall in 3001..3031 and never equal SUCCESS.
 */
package com.lorvevel.liblinker.physical.gatt;

public class GattErrorCode {
    /**
     * Each code below is this base plus a fixed offset, e.g. GATT_TASK_TIMEOUT = 3000 + 20 = 3020.
     */
    private static final int GATT_ERROR_BASE = 3000;

    public static final int SUCCESS = 0;
    /* GATT error code base */
    public static final int GATT_CONNECTION_ERROR = GATT_ERROR_BASE + 1;
    public static final int GATT_NOT_CONNECTED = GATT_ERROR_BASE + 2;
    public static final int GATT_ALREADY_CONNECTED = GATT_ERROR_BASE + 3;

    public static final int GATT_INITIALIZE_FAIL = GATT_ERROR_BASE + 10;
    public static final int GATT_DISCOVER_SERVICES_FAIL = GATT_ERROR_BASE + 11;

    public static final int GATT_TASK_TIMEOUT = GATT_ERROR_BASE + 20;
    public static final int GATT_TASK_EXCEPTION = GATT_ERROR_BASE + 21;

    /* count of connected devices changed */
    public static final int GATT_CONNECTED_DEVICE_COUNT_CHANGED = GATT_ERROR_BASE + 31;

}
