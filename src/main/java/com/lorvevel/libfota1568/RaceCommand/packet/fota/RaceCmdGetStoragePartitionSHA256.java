/*
 * Builds command 0x0431, which expects a response, from a storage type, a role, a partition
 * address and a partition length. It packs them into a ten-byte payload, passes the address to
 * setAddr, and keeps the role and storage type for their getters.
 */
package com.lorvevel.libfota1568.RaceCommand.packet.fota;

import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;

public class RaceCmdGetStoragePartitionSHA256 extends RacePacket {

    private byte[] mPartitionAddr;
    private byte[] mPartitionLength;
    private byte mRole;
    private byte mStorageType;

    public RaceCmdGetStoragePartitionSHA256(byte role, byte storageType, byte[] partitionAddr, byte[] partitionLength) {
        super(RaceType.CMD_NEED_RESP, (short) 0x0431, null);
        mPartitionAddr = partitionAddr;
        mPartitionLength = partitionLength;
        mRole = role;
        mStorageType = storageType;

        // The layout puts the storage type and role first: T R A0..A3 L0..L3. The internal flash
        // command instead puts its role last. Each array must hold at least four bytes.
        byte[] toSet = new byte[8 + 2];
        toSet[0] = storageType;
        toSet[1] = role;
        System.arraycopy(mPartitionAddr, 0, toSet, 2, 4);
        System.arraycopy(mPartitionLength, 0, toSet, 6, 4);
        super.setPayload(toSet);
        setAddr(partitionAddr);
    }

    public final byte getRole()
    {
        return mRole;
    }

    public final byte getStorageType()
    {
        return mStorageType;
    }
}
