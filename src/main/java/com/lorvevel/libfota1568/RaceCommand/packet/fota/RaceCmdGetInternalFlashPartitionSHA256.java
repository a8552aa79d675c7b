/*
 * Builds command 0x1C0F, which expects a response, from a partition address, a partition length
 * and a role. It packs them into a nine-byte payload, passes the address to setAddr, and keeps the
 * role for getRole.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

public class RaceCmdGetInternalFlashPartitionSHA256 extends RacePacket {
    private byte[] mPartitionAddr;
    private byte[] mPartitionLength;
    private byte mRole;

    public RaceCmdGetInternalFlashPartitionSHA256(byte[] partitionAddr, byte[] partitionLength, byte role) {

        super(RaceType.CMD_NEED_RESP, (short) 0x1C0F, null);

        mPartitionAddr = partitionAddr;
        mPartitionLength = partitionLength;
        mRole = role;

        // Example: address A0..A3, length L0..L3 and role R give A0 A1 A2 A3 L0 L1 L2 L3 R. Either
        // array must hold at least four bytes, and any bytes past the fourth are ignored.
        byte[] toSet = new byte[8 + 1];
        System.arraycopy(mPartitionAddr, 0, toSet, 0, 4);
        System.arraycopy(mPartitionLength, 0, toSet, 4, 4);
        toSet[8] = mRole;

        super.setPayload(toSet);
        setAddr(partitionAddr);
    }

    public final byte getRole()
    {
        return mRole;
    }
}
