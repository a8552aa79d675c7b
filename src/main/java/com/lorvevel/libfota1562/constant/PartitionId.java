/*
 * Byte ids for the two partitions: FOTA is 0 and FILE_SYSTEM is 1.
 */
package com.lorvevel.libfota1562.constant;

public class PartitionId {
    public static final byte FOTA = 0x00;
    public static final byte FILE_SYSTEM = 0x01;
}
