/*
 * Power mode byte codes: 0 normal, 1 low power, 0xFF unknown.
 */
package com.lorvevel.libfota1562.constant;

public class PowerModeEnum {
    public static final byte UNKNOWN = (byte)0xFF;
    public static final byte NORMAL = 0x00;
    public static final byte LOW_POWER = 0x01;
}
