package com.lorvevel.libfota1568.RaceCommand.packet.fota;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * Asks the device (role 0 agent, 1 partner) which 4 KB blocks of a storage range are erased. Same
 * layout as the SHA256 query: storage type, role, four address bytes, four length bytes; the
 * answer (0x5D) echoes role, address and length, then the length of the bitmap and the bitmap.
 */
public class RaceCmdStorageGetPartitionErasedStatus extends RacePacket {

    public RaceCmdStorageGetPartitionErasedStatus(byte role, byte storageType, byte[] partitionAddr, byte[] partitionLength) {
        super(RaceType.CMD_NEED_RESP, (short) 0x0433, null);

        // Ten bytes: storage type, role, four address bytes and four length bytes. Both arrays
        // need at least four bytes, or arraycopy throws.
        byte[] toSet = new byte[8 + 2];
        toSet[0] = storageType;
        toSet[1] = role;
        System.arraycopy(partitionAddr, 0, toSet, 2, 4);
        System.arraycopy(partitionLength, 0, toSet, 6, 4);
        // The payload is set only after both copies are done, since the constructor call above
        // passed null.
        super.setPayload(toSet);
        setAddr(partitionAddr);
    }
}
