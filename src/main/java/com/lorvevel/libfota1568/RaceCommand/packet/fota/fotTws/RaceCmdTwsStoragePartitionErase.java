/*
 * Packs two erase requests, the agent's and the partner's, into one fixed payload made of two
 * blocks of equal size.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota.fotTws;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

/**
 * TWS FOTA: erases one storage range on the agent and one on the partner; for each, storage type,
 * four size bytes and four address bytes (a zero size erases nothing on that side). The answer
 * (0x5D) echoes both, the agent's address at 12 and the partner's at 21.
 */
public class RaceCmdTwsStoragePartitionErase extends RacePacket {

    public RaceCmdTwsStoragePartitionErase(byte storageType0, byte[] size0, byte[] addr0, byte storageType1, byte[] size1, byte[] addr1) {
        super(RaceType.CMD_NEED_RESP, (short) 0x0432);

        // 18 = 2 × (1 type + 4 size + 4 address); the partner's block starts at offset 9.
        byte[] toSet = new byte[18];
        toSet[0] = storageType0;
        // Only the first 4 bytes of each size and address array are copied, so each array must
        // hold at least 4 bytes.
        System.arraycopy(size0, 0, toSet, 1, 4);
        System.arraycopy(addr0, 0, toSet, 5, 4);
        toSet[9] = storageType1;
        System.arraycopy(size1, 0, toSet, 10, 4);
        System.arraycopy(addr1, 0, toSet, 14, 4);
        setPayload(toSet);
    }
}
