package com.lorvevel.libfota1568.fota.partition;

/**
 * Byte identifiers for partition slots: FOTA is 0 and FILE_SYSTEM is 1.
 */
public class PartitionId {
    /**
     * The Fota partition slot.
     */
    public static final byte FOTA = 0;

    public static final byte FILE_SYSTEM = 1;
}
