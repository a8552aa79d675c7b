/*
 * Storage type byte codes: INT is 0 and EXT is 1.
 */
package com.lorvevel.libfota1562.constant;

public class StorageType {
    public static final byte INT = 0x00;
    public static final byte EXT = 0x01;
}
