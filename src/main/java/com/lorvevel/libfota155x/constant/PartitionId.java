/*
 * Byte ids of the two partitions: FOTA is 0x00 and FILE_SYSTEM is 0x01.
 */
package com.lorvevel.libfota155x.constant;

public class PartitionId
{
    public static final byte FOTA = 0x00;

    public static final byte FILE_SYSTEM = 0x01;
}
