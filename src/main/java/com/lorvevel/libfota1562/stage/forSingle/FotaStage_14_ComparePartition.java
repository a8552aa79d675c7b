/*
 * Narrows the diff partition list before writing. genRacePackets sends one SHA256 query per block
 * that is not erased, keyed by the block's hex address. The parser hashes the local block and
 * stores whether it differs from the device's hash. isCompleted runs once every query has settled
 * and turns the flags into a skip type for the later stages. Erased blocks get no query, so their
 * diff flag keeps whatever value it had before this stage.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.RaceCommand.packet.fota.RaceCmdGetStoragePartitionSHA256;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libutils.Converter;
import com.lorvevel.libutils.SHA256;

import java.util.Arrays;

/**
 * Asks the agent for the SHA256 of each 4K block that is not erased and marks the blocks that
 * already hold the image's data as not different. When no block differs, the erase and program
 * stages are skipped; when every differing block is already erased, the erase stage is.
 */
public class FotaStage_14_ComparePartition extends FotaStage {

    public FotaStage_14_ComparePartition(Lorvevel1562FotaMgr otaMgr) {
        super(otaMgr);
        TAG = "14_ComparePartition";
        mRaceId = 0x0431;
        mRaceRespType = RaceType.INDICATION;
        mFotaStageIndex = FotaStageEnum.ComparePartition;
    }

    @Override
    public final void genRacePackets() {
        byte role = gRespQueryPartitionInfos[0].Recipient;
        byte storageType = gRespQueryPartitionInfos[0].StorageType;
        for (PARTITION_DATA pData : getSingleDeviceDiffPartitions()) {
            if (pData.mIsErased) {
                continue;
            }
            // The length sent is the block's data length, so the device hashes the same number of
            // bytes that the local hash covers.
            byte[] len = Converter.intToByteArray(pData.mDataLen);
            placeCmd(new RaceCmdGetStoragePartitionSHA256(role, storageType, pData.mAddr, len), Converter.byte2HexStr(pData.mAddr));
        }
    }

    /**
     * The answer: storage type at 7, role at 8, 4-byte address at 9, 4-byte length at 13, 32-byte
     * hash at 17.
     */
    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        // A shorter answer cannot hold the 32-byte hash that ends at offset 49, so it is ignored.
        if (payload.length < 49) {
            return PacketStatusEnum.Sent;
        }
        byte[] addr = Arrays.copyOfRange(payload, 9, 13);
        RacePacket cmdPacket = mCmdPacketMap.get(Converter.byte2HexStr(addr));
        if (cmdPacket == null) {
            return PacketStatusEnum.Sent;
        }
        if (status != 0) {
            cmdPacket.setPacketStatusEnum(PacketStatusEnum.Error);
            return PacketStatusEnum.Error;
        }
        byte[] sha256 = Arrays.copyOfRange(payload, 17, 49);
        for (PARTITION_DATA pData : getSingleDeviceDiffPartitions()) {
            // Arrays.equals compares contents, so the echoed address finds its block even though
            // it is a different array.
            if (Arrays.equals(pData.mAddr, addr)) {
                // Only the first mDataLen bytes are hashed, matching the length sent in the query.
                byte[] data = Arrays.copyOf(pData.mData, pData.mDataLen);
                pData.mIsDiff = !Arrays.equals(SHA256.calculate(data), sha256);
            }
        }
        cmdPacket.setPacketStatusEnum(PacketStatusEnum.Success);
        return PacketStatusEnum.Success;
    }

    @Override
    public final boolean isCompleted() {
        if (!super.isCompleted()) {
            return false;
        }
        boolean isAnyDiff = false;
        boolean isEraseNeeded = false;
        for (PARTITION_DATA pData : getSingleDeviceDiffPartitions()) {
            isAnyDiff |= pData.mIsDiff;
            // A block needs erasing only when it both differs and is not already erased.
            isEraseNeeded |= pData.mIsDiff && !pData.mIsErased;
        }
        if (!isAnyDiff) {
            // All_stages takes precedence. Erase_stages is set only when some block differs and
            // none of those blocks needs erasing.
            mSkipType = SKIP_TYPE.All_stages;
        } else if (!isEraseNeeded) {
            mSkipType = SKIP_TYPE.Erase_stages;
        }
        return true;
    }
}
