package com.lorvevel.libfota1568.fota.powerMode;

/**
 * Byte constants, not a Java enum. UNKNOWN is -1, which reads as 0xFF when treated as unsigned.
 */
public class ModeEnum {

    /**
     * Normal mode will not switch on the power saving mode.
     */
    public static final byte NORMAL = 0;

    /**
     * Power save mode.
     */
    public static final byte LOW_POWER = 1;

    /**
     * Unknown mode.
     */
    public static final byte UNKNOWN = -1;
}
