/*
 * Builds the 10-byte payload of race id 1075 (0x0433): storage type first, then role, although the
 * constructor takes role first.
 */
package com.lorvevel.libbase.RaceCommand.packet.fota;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

/**
 * Asks the device (role 0 agent, 1 partner) which 4 KB blocks of a storage range are erased:
 * storage type, role, four address bytes, four length bytes. The answer (0x5D) echoes role,
 * address and length, then the length of the bitmap and the bitmap, one bit a block.
 */
public class RaceCmdStorageGetPartitionErasedStatus extends RacePacket {
    public RaceCmdStorageGetPartitionErasedStatus(byte role, byte storageType, byte[] partitionAddr, byte[] partitionLength) {
        super(RaceType.CMD_NEED_RESP, 1075, null);
        byte[] payload = new byte[10];
        payload[0] = storageType;
        payload[1] = role;
        // Copies only the first four bytes of each array; a shorter array throws
        // IndexOutOfBoundsException. The whole frame is 16 bytes.
        System.arraycopy(partitionAddr, 0, payload, 2, 4);
        System.arraycopy(partitionLength, 0, payload, 6, 4);
        super.setPayload(payload);
        // The address array itself is stored, not a copy.
        super.setAddr(partitionAddr);
    }
}
