/*
 * Byte power mode codes; UNKNOWN's (byte) 0xFF cast reads as -1 when signed.
 */
package com.lorvevel.libfota155x.constant;

public class PowerModeEnum
{
    public static final byte NORMAL = 0x00;

    public static final byte LOW_POWER = 0x01;

    public static final byte UNKNOWN = (byte) 0xFF;

}
