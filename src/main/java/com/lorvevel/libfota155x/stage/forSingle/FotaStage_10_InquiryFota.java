/*
 * Asks the single device for its FOTA partition with a one-byte zero payload and copies the
 * answer's fields onto the OTA manager for later stages. A failed or short answer stores nothing.
 * A zero start address is rejected unless the storage type is 1.
 */
package com.lorvevel.libfota155x.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;
import com.lorvevel.libutils.Converter;

/**
 * Reads the single device's FOTA partition (partition id at 7, storage type at 8, start address at
 * 9 and length at 13) and stores it on the OTA manager.
 */
public class FotaStage_10_InquiryFota extends FotaStage {

    public FotaStage_10_InquiryFota(LorvevelRaceOtaMgr otaMgr) {
        super(otaMgr);
        TAG = "10_InquiryFota";
        // No answer type is set, so handleResp matches the base's RESPONSE default.
        mRaceId = 7168;
        mFotaStageIndex = FotaStageEnum.InquiryFota;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, new byte[]{(byte) 0x00});
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        updatePacketStatus(status);
        // The fields run up to index 16, so 17 bytes are needed.
        if (status != 0 || payload.length < 17) {
            return;
        }
        // The partition id and storage type are stored before the address check, so they stay set
        // even when the address is rejected.
        mOtaMgr.setPartitionId(payload[7]);
        byte storageType = payload[8];
        mOtaMgr.setFotaStorageType(storageType);

        // One 4-byte buffer is reused, so the start address is decoded before the length
        // overwrites it.
        byte[] bytes = new byte[4];
        System.arraycopy(payload, 9, bytes, 0, 4);
        int partitionAddress = Converter.bytesToInt32(bytes);
        System.arraycopy(payload, 13, bytes, 0, 4);
        int partitionLength = Converter.bytesToInt32(bytes);
        gLogger.d(TAG, "storageType: " + storageType + ", partitionAddress: " + partitionAddress + ", partitionLength: " + partitionLength);

        // As for TWS: storage type 1 may start at address 0, any other needs a start address.
        if (storageType == (byte) 0x01 || partitionAddress != 0) {
            mOtaMgr.setFotaAgentPartitionStartAddress(partitionAddress);
            mOtaMgr.setFotaAgentPartitionLength(partitionLength);
        } else {
            gLogger.e(TAG, "WRONG_PARTITION_ADDR");
            mIsErrorOccurred = true;
            mErrorCode = FotaErrorEnum.WRONG_PARTITION_ADDR;
        }
    }
}
