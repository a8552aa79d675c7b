/*
 * Programs each differing partition page by page with relayed page-program commands, one 256-byte
 * page per command, and tracks replies by page address. genRacePackets cuts the data into pages,
 * pads the last page with 0xFF, skips pages that are entirely 0xFF, and pushes the rest with a
 * CRC8 and their address; popping the stack queues them from highest address down. Each wrapped
 * command is keyed by its page address in hex. A reply acts on the first listed address found in
 * the map, and isCompleted waits until every keyed packet is Success.
 */
package com.lorvevel.libfota1562.stage.forTws;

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
import java.util.Locale;
import java.util.Stack;

public class FotaStage_22_WriteFlashRelay extends FotaStage {
    /**
     * Page size used for slicing, padding and stepping the address.
     */
    private static final int INT_256 = 256;
    /**
     * Starts as the agent role, but the constructor replaces it with the partner role, so write
     * counts are kept for the partner.
     */
    protected int mTargetRoleId = AgentPartnerEnum.AGENT.getId();
    private int mInitialQueuedSize = 0;
    private int mResonseCounter = 0;
    /**
     * Pages per command; each command here carries exactly one page.
     */
    private byte mPageCount = 1;

    public FotaStage_22_WriteFlashRelay(Lorvevel1562FotaMgr otaMgr) {
        super(otaMgr);
        TAG = "22_WriteFlashRelay";
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;

        mRelayRaceId = 1026;
        mRelayRaceRespType = RaceType.RESPONSE;
        mIsRelay = true;

        mTargetRoleId = AgentPartnerEnum.PARTNER.getId();

        mFotaStageIndex = FotaStageEnum.TwsWriteFlash;
    }

    @Override
    public final void genRacePackets() {
        // Reset so placeCmd's increments count only this run's commands.
        setRealWriteCmdCount(mTargetRoleId, 0);
        for (PARTITION_DATA pData : getSingleDeviceDiffPartitions()) {
            if (!pData.mIsDiff) {
                continue;
            }

            Stack<StoragePageData> pageDataStack = new Stack<>();

            // push into stack
            int virtualAddr = Converter.bytesToInt32(pData.mAddr);
            // End is exclusive. Example: a partition at 0x1000 with length 600 gives pages at
            // 0x1000 and 0x1100 of 256 bytes each, and 0x1200 with 88 data bytes followed by 168
            // bytes of 0xFF.
            int end = virtualAddr + pData.mDataLen;
            int i = 0;
            while (virtualAddr < end) {
                byte[] pkt = new byte[5 + 256];
                Arrays.fill(pkt, (byte) 0x00);

                byte[] page = new byte[INT_256];
                // Only the last page can be short, and the page buffer is pre-filled with 0xFF to pad it.
                int pageLen = (virtualAddr + INT_256) > end ? (end - virtualAddr) : INT_256;
                Arrays.fill(page, (byte) 0xFF);
                // i tracks the offset into mData in step with virtualAddr, so mData must hold at
                // least mDataLen bytes.
                System.arraycopy(pData.mData, i, page, 0, pageLen);

                // pages that are all 0xFF are skipped
                if (!ContentChecker.isAllDummyHexFF(page)) {
                    // CRC8 seeded with 0 runs over the whole padded 256-byte page, so padding
                    // bytes are part of the checksum.
                    CRC8 crc8 = new CRC8((byte) 0);
                    crc8.update(page);

                    byte crc = (byte) crc8.getValue();
                    pkt[0] = crc;

                    byte[] addr = Converter.intToByteArray(virtualAddr);
                    System.arraycopy(addr, 0, pkt, 1, 4);

                    System.arraycopy(page, 0, pkt, 5, 256);

                    // The address bytes serve as the page's storage address and, in hex, as its
                    // map key.
                    pageDataStack.push(new StoragePageData(crc, addr, page));
                }
                virtualAddr += INT_256;
                i += INT_256;
            }

            // The stack reverses the order, so within a partition the highest page is queued
            // first.
            while (!pageDataStack.empty()) {
                StoragePageData pageData = pageDataStack.pop();
                // Every page uses the storage type of the first queried entry only.
                byte storageType = gRespQueryPartitionInfos[0].StorageType;
                StoragePageData spd[] = new StoragePageData[]{pageData};
                RaceCmdStoragePageProgram raceCmd = new RaceCmdStoragePageProgram(storageType, mPageCount, spd);
                placeCmd(raceCmd, Converter.byte2HexStr(spd[0].StorageAddress));
            }
        }

        mInitialQueuedSize = mCmdPacketQueue.size();
        mResonseCounter = 0;
    }

    @Override
    protected final void placeCmd(RacePacket cmd, String qKey) {
        RacePacket finalCmd = createWrappedRelayPacket(cmd);
        finalCmd.setQueryKey(qKey);
        mCmdPacketQueue.offer(finalCmd);
        mCmdPacketMap.put(qKey, finalCmd);

        // Counted once per placed command, so the count equals the pages queued, without the
        // skipped 0xFF pages.
        setRealWriteCmdCount(mTargetRoleId, getRealWriteCmdCount(mTargetRoleId) + 1);
    }

    @Override
    public final PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        // Replies under 9 bytes hold no address list and are reported as Sent.
        if (payload == null || payload.length < 9) {
            return PacketStatusEnum.Sent;
        }
        byte fotaState = payload[7];
        // payload[8] is the number of 4-byte page addresses that follow from offset 9
        int pktNum = payload[8] & 0xFF;
        // The count is capped by the bytes actually present. Example: a 17-byte payload has room
        // for two addresses, so a count byte of 5 becomes 2.
        int availableNum = (payload.length - 9) / 4;
        if (pktNum > availableNum) {
            pktNum = availableNum;
        }

        byte[] fakeScatterPktSNList = new byte[pktNum * 4];
        System.arraycopy(payload, 9, fakeScatterPktSNList, 0, pktNum * 4);

        // The method returns at the first address found in the map, so any later addresses in the
        // same reply are not marked.
        for (int i = 0; i < pktNum; i++) {
            byte[] reqFakeScatterPktSN = new byte[4];
            int j = i * 4;
            System.arraycopy(fakeScatterPktSNList, j, reqFakeScatterPktSN, 0, 4);
            RacePacket cmdPacket = mCmdPacketMap.get(Converter.byte2HexStr(reqFakeScatterPktSN));

            if (cmdPacket == null) {
                continue;
            }

            // 0, -48 and -47 count as success; any other status marks the packet Error.
            if (status == 0 || status == -48 || status == -47) {
                gLogger.d(TAG, "setPacketStatusEnum(success)");
                cmdPacket.setPacketStatusEnum(PacketStatusEnum.Success);
                mResonseCounter++;
                gLogger.d(TAG, String.format(Locale.US, "Programming: %d / %d", mResonseCounter, mInitialQueuedSize));
                gLogger.d(TAG, String.format(Locale.US, "Current queue size: %d", mCmdPacketQueue.size()));
            } else {
                gLogger.d(TAG, "cmd status = " + Converter.byte2HexStr(status));
                cmdPacket.setPacketStatusEnum(PacketStatusEnum.Error);
            }
            return cmdPacket.getPacketStatusEnum();
        }
        // No listed address matched a queued packet.
        return PacketStatusEnum.Sent;
    }

    @Override
    public final boolean isCompleted() {
        // Any packet not yet Success keeps the stage incomplete; an empty map, as when no page
        // needed writing, counts as complete.
        for (RacePacket p : mCmdPacketMap.values()) {
            if (p.getPacketStatusEnum() != PacketStatusEnum.Success) {
                gLogger.d(TAG, "addr is not resp yet: " + Converter.byte2HexStr(p.getAddr()));
                return false;
            }
        }

        logCompletedTime();
        return true;
    }
}
