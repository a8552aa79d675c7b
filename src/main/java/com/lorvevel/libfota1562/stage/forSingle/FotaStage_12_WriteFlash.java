/*
 * Turns the blocks that the compare stage marked as different into page-program commands and
 * matches the agent's answers back to them. genRacePackets walks every differing block in 256-byte
 * steps. It counts the commands it actually queues as the real write count. The parser reads the
 * page addresses echoed in an answer and settles the packet stored under that address. Both
 * methods depend on gRespQueryPartitionInfos and the diff partition list having been filled by
 * earlier stages.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.cmd.RaceCmdStoragePageProgram;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.model.StoragePageData;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libutils.CRC8;
import com.lorvevel.libutils.ContentChecker;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

/**
 * Splits each differing block into 256-byte pages, skips pages that are all 0xFF, and queues one
 * page-program command per page for the agent. Each command is keyed by the hex string of the page
 * address.
 */
public class FotaStage_12_WriteFlash extends FotaStage {
    /**
     * Page size in bytes. Both the flash address and the offset into the block data advance by
     * this amount.
     */
    private static final int INT_256 = 256;
    protected int mTargetRoleId = AgentPartnerEnum.AGENT.getId();

    public FotaStage_12_WriteFlash(Lorvevel1562FotaMgr otaMgr) {
        super(otaMgr);
        TAG = "12_WriteFlash";
        mRaceId = 0x0402;
        mRaceRespType = RaceType.RESPONSE;
        mFotaStageIndex = FotaStageEnum.WriteFlash;
    }

    @Override
    public final void genRacePackets() {
        // Reset before counting, so a rerun does not add to an earlier count. The final count can
        // end below the total set by the erase-status stage, because blank pages are skipped.
        setRealWriteCmdCount(mTargetRoleId, 0);
        byte storageType = gRespQueryPartitionInfos[0].StorageType;
        for (PARTITION_DATA pData : getSingleDeviceDiffPartitions()) {
            if (!pData.mIsDiff) {
                continue;
            }
            int virtualAddr = Converter.bytesToInt32(pData.mAddr);
            int end = virtualAddr + pData.mDataLen;
            // virtualAddr is the flash address and i is the offset into mData, and the two move
            // together. Example: a 300-byte block at 0x1000 gives a page at 0x1000 (bytes 0 to
            // 255) and a page at 0x1100 (bytes 256 to 299, then 0xFF padding).
            for (int i = 0; virtualAddr < end; virtualAddr += INT_256, i += INT_256) {
                byte[] page = new byte[INT_256];
                // Pre-filling with 0xFF makes the tail of a short last page look like erased
                // flash, so the blank-page check below still works for it.
                Arrays.fill(page, (byte) 0xFF);
                System.arraycopy(pData.mData, i, page, 0, Math.min(INT_256, end - virtualAddr));
                // A page of all 0xFF is not programmed, so no command is made for it and the real
                // write count is not raised.
                if (ContentChecker.isAllDummyHexFF(page)) {
                    continue;
                }
                CRC8 crc8 = new CRC8((byte) 0);
                crc8.update(page);
                byte[] addr = Converter.intToByteArray(virtualAddr);
                StoragePageData[] spd = {new StoragePageData((byte) crc8.getValue(), addr, page)};
                // The hex string of the page address is the key the parser uses to find this
                // command again.
                placeCmd(new RaceCmdStoragePageProgram(storageType, (byte) 1, spd), Converter.byte2HexStr(addr));
                setRealWriteCmdCount(mTargetRoleId, getRealWriteCmdCount(mTargetRoleId) + 1);
            }
        }
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        if (payload == null || payload.length < 9) {
            return PacketStatusEnum.Sent;
        }
        // payload[8] is the number of 4-byte page addresses that follow from offset 9
        int pktNum = Math.min(payload[8] & 0xFF, (payload.length - 9) / 4);
        for (int i = 0; i < pktNum; i++) {
            RacePacket cmdPacket = mCmdPacketMap.get(Converter.byte2HexStr(Arrays.copyOfRange(payload, 9 + i * 4, 13 + i * 4)));
            if (cmdPacket == null) {
                continue;
            }
            // Statuses 0, -48 and -47 count as success. Every other status marks the page as
            // failed.
            if (status == 0 || status == -48 || status == -47) {
                cmdPacket.setPacketStatusEnum(PacketStatusEnum.Success);
            } else {
                cmdPacket.setPacketStatusEnum(PacketStatusEnum.Error);
            }
            // Only the first echoed address that has a queued command is settled per answer. Later
            // addresses in the same answer are not looked at.
            return cmdPacket.getPacketStatusEnum();
        }
        return PacketStatusEnum.Sent;
    }

    @Override
    public final boolean isCompleted() {
        if (!super.isCompleted()) {
            return false;
        }
        logCompletedTime();
        return true;
    }
}
