/*
 * NV key ids, which RaceCmdWriteNv's int constructor writes little-endian into its payload.
 */
package com.lorvevel.libfota1568.RaceCommand.constant;

public class NvKeyId {
    public static final int NV_RECONNECT = 0x3A00;
}
