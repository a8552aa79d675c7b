/*
 * Builds a response-expecting command with id 1073 whose payload carries a storage type, a role, a
 * partition address and a partition length. Both constructors keep the inputs in fields for the
 * getters, pack them into a fixed-size payload, and hand the address array to the base class
 * through setAddr. The extended form writes a different 11-byte layout.
 */
package com.lorvevel.libbase.RaceCommand.packet.fota;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class RaceCmdGetStoragePartitionSHA256 extends RacePacket {
    private byte[] mPartitionAddr;
    private byte[] mPartitionLength;
    private byte mRole;
    private byte mStorageType;

    public RaceCmdGetStoragePartitionSHA256(byte role, byte storageType, byte[] partitionAddr, byte[] partitionLength) {
        super(RaceType.CMD_NEED_RESP, 1073, null);
        this.mPartitionAddr = partitionAddr;
        this.mPartitionLength = partitionLength;
        this.mRole = role;
        this.mStorageType = storageType;
        // The layout is storage type, role, four address bytes, then four length bytes, for ten
        // bytes in all.
        byte[] payload = new byte[10];
        payload[0] = storageType;
        payload[1] = role;
        // Only the first four bytes of each array are read, and an array shorter than four bytes
        // throws ArrayIndexOutOfBoundsException.
        System.arraycopy(partitionAddr, 0, payload, 2, 4);
        System.arraycopy(this.mPartitionLength, 0, payload, 6, 4);
        super.setPayload(payload);
        super.setAddr(partitionAddr);
    }

    public RaceCmdGetStoragePartitionSHA256(byte role, byte storageType, byte[] partitionAddr, byte[] partitionLength, boolean extended) {
        super(RaceType.CMD_NEED_RESP, 1073, null);
        this.mPartitionAddr = partitionAddr;
        this.mPartitionLength = partitionLength;
        this.mRole = role;
        this.mStorageType = storageType;
        byte[] payload = new byte[11];
        // The extended layout starts with a fixed 1 and puts role before storage type, so address
        // and length each move one byte right.
        payload[0] = 1;
        payload[1] = role;
        payload[2] = storageType;
        System.arraycopy(partitionAddr, 0, payload, 3, 4);
        System.arraycopy(this.mPartitionLength, 0, payload, 7, 4);
        super.setPayload(payload);
        super.setAddr(partitionAddr);
    }

    public final byte getRole() {
        return this.mRole;
    }

    public final byte getStorageType() {
        return this.mStorageType;
    }
}
