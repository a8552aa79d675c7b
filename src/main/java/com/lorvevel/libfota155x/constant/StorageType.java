/*
 * Byte codes for storage location, INT as 0x00 and EXT as 0x01.
 */
package com.lorvevel.libfota155x.constant;

public class StorageType
{
    public static final byte INT = 0x00;
    public static final byte EXT = 0x01;
}
